/*
 * Binds a mood entry in the guide list: a background view, a style icon and a style name under a
 * ConstraintLayout root. inflate creates the row from its layout, optionally adds it to the
 * parent, and passes it to bind. bind resolves the three children and fails at once on any that is
 * absent.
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

public final class ViewRvItemGuideMoodBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View bgView;

  @NonNull
  public final ImageView styleIcon;

  @NonNull
  public final TextView styleName;

  private ViewRvItemGuideMoodBinding(@NonNull ConstraintLayout rootView, @NonNull View bgView,
      @NonNull ImageView styleIcon, @NonNull TextView styleName) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.styleIcon = styleIcon;
    this.styleName = styleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRvItemGuideMoodBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order background, icon, name. The id of the first one not found stays in
    // id and is turned into its resource name for the exception text.
    missingId: {
      id = R.id.bgView;
      View bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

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

      return new ViewRvItemGuideMoodBinding((ConstraintLayout) rootView, bgView, styleIcon,
          styleName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewRvItemGuideMoodBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the layout's root layout parameters are not applied,
    // so whoever adds the view must supply its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRvItemGuideMoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_rv_item_guide_mood, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
