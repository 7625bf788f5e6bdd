/*
 * Binds the style step of the guide, which mirrors the mood step with a style RecyclerView and
 * style text in place of the mood ones. Each inflate overload builds the tree and calls bind. bind
 * resolves six children in order, throws on the first missing one with its resource name, and
 * otherwise passes them all to the private constructor along with the ConstraintLayout root.
 */
package evnotec.suno.udio.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import evnotec.suno.udio.ai.R;

public final class FragmentGuideStyleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView continueText;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView makeText;

  @NonNull
  public final TextView stepText;

  @NonNull
  public final RecyclerView styleRecycler;

  @NonNull
  public final TextView styleText;

  /**
   * Private, so no binding exists until bind has found every child; arguments follow the lookup
   * order.
   */
  private FragmentGuideStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView continueText, @NonNull TextView descText, @NonNull TextView makeText,
      @NonNull TextView stepText, @NonNull RecyclerView styleRecycler,
      @NonNull TextView styleText) {
    this.rootView = rootView;
    this.continueText = continueText;
    this.descText = descText;
    this.makeText = makeText;
    this.stepText = stepText;
    this.styleRecycler = styleRecycler;
    this.styleText = styleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGuideStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGuideStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the explicit addView below runs only for attachToParent
    // true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_guide_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGuideStyleBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.continue_text;
      // Assignment casts the generic lookup result, so a different widget class under this id
      // throws ClassCastException rather than falling into the missing-view path.
      TextView continueText = ViewBindings.findChildViewById(rootView, id);
      if (continueText == null) {
        break missingId;
      }

      id = R.id.desc_text;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.make_text;
      TextView makeText = ViewBindings.findChildViewById(rootView, id);
      if (makeText == null) {
        break missingId;
      }

      // step_text here is the same R.id constant used in the mood binder; searching only under
      // rootView keeps the two layouts from mixing.
      id = R.id.step_text;
      TextView stepText = ViewBindings.findChildViewById(rootView, id);
      if (stepText == null) {
        break missingId;
      }

      id = R.id.style_recycler;
      // style_recycler must resolve to a RecyclerView or subclass; the binding stores the
      // reference and configures nothing on it.
      RecyclerView styleRecycler = ViewBindings.findChildViewById(rootView, id);
      if (styleRecycler == null) {
        break missingId;
      }

      id = R.id.style_text;
      TextView styleText = ViewBindings.findChildViewById(rootView, id);
      if (styleText == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose top element is not a ConstraintLayout
      // throws ClassCastException here.
      return new FragmentGuideStyleBinding((ConstraintLayout) rootView, continueText, descText,
          makeText, stepText, styleRecycler, styleText);
    }
    // If only style_text is missing, the first five lookups succeed, id ends as R.id.style_text,
    // and the message reports that single name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
