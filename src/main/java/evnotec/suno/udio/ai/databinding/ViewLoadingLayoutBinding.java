/*
 * Binds the loading layout's spinner view and text label onto an existing parent: inflate merges
 * the layout's children straight into the given parent, then bind looks both children up inside
 * that parent, so the parent itself becomes the binding root.
 */
package evnotec.suno.udio.ai.databinding;

import evnotec.suno.udio.ai.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import evnotec.suno.udio.ai.ResourceIds;
import evnotec.suno.udio.ai.ui.view.LoadingView;

public final class ViewLoadingLayoutBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView tvLoadingText;

  private ViewLoadingLayoutBinding(@NonNull View rootView, @NonNull LoadingView loadingView,
      @NonNull TextView tvLoadingText) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.tvLoadingText = tvLoadingText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The id is stored before each lookup, so breaking out on the first null leaves id naming the
    // view that was not found; the exception text is built from that id's resource name.
    missingId: {
      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      return new ViewLoadingLayoutBinding(rootView, loadingView, tvLoadingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout's children go straight into parent, which then serves as the root passed to bind,
    // so a parent is required.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_loading_layout, parent);
    return ViewLoadingLayoutBinding.bind(parent);
  }
}
