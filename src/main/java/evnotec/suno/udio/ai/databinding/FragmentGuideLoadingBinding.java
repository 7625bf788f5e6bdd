/*
 * Binds the guide-loading layout: a LoadingView and two text views under a ConstraintLayout root.
 * Inflation delegates to bind, which resolves the three children in a fixed order and either
 * builds the binding or throws naming the first absent id.
 */
package evnotec.suno.udio.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import evnotec.suno.udio.ai.R;
import evnotec.suno.udio.ai.ui.view.LoadingView;

public final class FragmentGuideLoadingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LoadingView progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind, after all three children have been found.
   */
  private FragmentGuideLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingView progressBar, @NonNull TextView progressText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGuideLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGuideLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the parent's layout parameters while leaving the
    // add to the explicit step below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_guide_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGuideLoadingBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.progress_bar;
      // The result is cast to LoadingView on assignment, so the layout element under progress_bar
      // must be that class or a subclass.
      LoadingView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.title_text;
      // R.id.title_text is the same constant the finished-guide binder uses, but the search covers
      // only this rootView's subtree, so the shared id does not reach across layouts.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException at this cast.
      return new FragmentGuideLoadingBinding((ConstraintLayout) rootView, progressBar, progressText,
          titleText);
    }
    // If progress_bar is present but progress_text is missing, id is R.id.progress_text here and
    // title_text is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
