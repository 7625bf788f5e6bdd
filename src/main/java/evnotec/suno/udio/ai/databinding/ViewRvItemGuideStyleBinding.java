/*
 * Binds a style entry view that shows an icon and a name inside a ConstraintLayout root, like the
 * mood entry but without a background view. Both inflate paths go through bind, which checks both
 * children and reports whichever is missing first.
 */
package evnotec.suno.udio.ai.databinding;

import evnotec.suno.udio.ai.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import evnotec.suno.udio.ai.ResourceIds;

public final class ViewRvItemGuideStyleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView styleIcon;

  @NonNull
  public final TextView styleName;

  private ViewRvItemGuideStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView styleIcon, @NonNull TextView styleName) {
    this.rootView = rootView;
    this.styleIcon = styleIcon;
    this.styleName = styleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRvItemGuideStyleBinding bind(@NonNull View rootView) {
    int id;
    // On a missing child the block exits with id holding that child's id, so the thrown
    // NullPointerException names the exact view absent from the layout.
    missingId: {
      id = R.id.styleIcon;
      ImageView styleIcon = ViewBindings.findChildViewById(rootView, id);
      if (styleIcon == null) {
        break missingId;
      }

      id = R.id.styleName;
      TextView styleName = ViewBindings.findChildViewById(rootView, id);
      if (styleName == null) {
        break missingId;
      }

      // The root is cast only after both children are found; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ViewRvItemGuideStyleBinding((ConstraintLayout) rootView, styleIcon, styleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewRvItemGuideStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRvItemGuideStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_rv_item_guide_style, parent, false);
    // The view is added before binding, so it stays attached to parent even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
