/*
 * Wraps the crop-screen layout and hands out typed references to its close image, done text and
 * UCropView as one object. Either inflate overload builds the view tree and passes it to bind.
 * bind resolves every child by id and only then calls the private constructor, so a finished
 * instance never holds a null view.
 */
package evnotec.suno.udio.ai.databinding;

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

import com.yalantis.ucrop.view.UCropView;

import evnotec.suno.udio.ai.R;

public final class ActivityCropImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final TextView doneText;

  @NonNull
  public final UCropView cropView;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after all three
   * lookups have returned a view.
   */
  private ActivityCropImageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeIv,
      @NonNull TextView doneText, @NonNull UCropView cropView) {
    this.rootView = rootView;
    this.closeIv = closeIv;
    this.doneText = doneText;
    this.cropView = cropView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from the parent without
    // adding the view; the add happens just below, so a true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_crop_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropImageBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.close_iv;
      // The lookup's generic result is cast on assignment, so a view with this id but another
      // class throws ClassCastException instead of reaching the null check.
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.done_text;
      TextView doneText = ViewBindings.findChildViewById(rootView, id);
      if (doneText == null) {
        break missingId;
      }

      id = R.id.crop_view;
      UCropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityCropImageBinding((ConstraintLayout) rootView, closeIv, doneText,
          cropView);
    }
    // Reached only through a break, so id holds the first id in lookup order that came back null;
    // if close_iv and done_text are found but crop_view is not, the message ends in a name of the
    // form package:id/crop_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
