/*
 * Holds typed references to a guide list item's two cover images and its title and description
 * texts. Either inflate overload builds the item view and hands it to bind, which finds the four
 * children by id in a fixed order and wraps them. Callers then reach the children through the
 * public fields and the root through getRoot.
 */
package evnotec.suno.udio.ai.databinding;

import evnotec.suno.udio.ai.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import evnotec.suno.udio.ai.ResourceIds;

public final class ViewRvItemGuideBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageFilterView coverBg;

  @NonNull
  public final ImageFilterView cover;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView title;

  private ViewRvItemGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageFilterView coverBg, @NonNull ImageFilterView cover, @NonNull TextView desc,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.coverBg = coverBg;
    this.cover = cover;
    this.desc = desc;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRvItemGuideBinding bind(@NonNull View rootView) {
    int id;
    // The id is set before each lookup, so the first null breaks out with id still naming the
    // absent child. The search stops there, and later children are not looked up.
    missingId: {
      id = R.id.coverBg;
      ImageFilterView coverBg = ViewBindings.findChildViewById(rootView, id);
      if (coverBg == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageFilterView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of another type throws ClassCastException
      // even when all four children are present.
      return new ViewRvItemGuideBinding((ConstraintLayout) rootView, coverBg, cover, desc, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewRvItemGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRvItemGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets a non-null parent supply layout parameters without
    // adding the view. The view is added below only when attachToParent is true, which then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.view_rv_item_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
