/*
 * Binds the mood step of the guide: five text views and a RecyclerView under a ConstraintLayout
 * root, exposed as final fields. Both inflate overloads end in bind, which resolves the six
 * children in a fixed order. The first missing child stops the search and raises an exception
 * carrying its resource name, so a returned binding always has all six views.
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

public final class FragmentGuideMoodBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView continueText;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView makeText;

  @NonNull
  public final RecyclerView moodRecycler;

  @NonNull
  public final TextView moodText;

  @NonNull
  public final TextView stepText;

  /**
   * Private; argument order matches the lookups in bind, which is the only caller.
   */
  private FragmentGuideMoodBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView continueText, @NonNull TextView descText, @NonNull TextView makeText,
      @NonNull RecyclerView moodRecycler, @NonNull TextView moodText, @NonNull TextView stepText) {
    this.rootView = rootView;
    this.continueText = continueText;
    this.descText = descText;
    this.makeText = makeText;
    this.moodRecycler = moodRecycler;
    this.moodText = moodText;
    this.stepText = stepText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGuideMoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGuideMoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; with attachToParent true the view is added
    // separately below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_guide_mood, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGuideMoodBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.continue_text;
      // Each typed lookup casts on assignment, so a view of another class under this id throws
      // ClassCastException instead of returning null.
      TextView continueText = ViewBindings.findChildViewById(rootView, id);
      if (continueText == null) {
        break missingId;
      }

      // These text ids are shared with the style-step layout and map to the same R.id constants,
      // yet each lookup is confined to this rootView's subtree.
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

      id = R.id.mood_recycler;
      // mood_recycler must be a RecyclerView or subclass; the binding holds it only, leaving
      // adapter and layout manager setup to the caller.
      RecyclerView moodRecycler = ViewBindings.findChildViewById(rootView, id);
      if (moodRecycler == null) {
        break missingId;
      }

      id = R.id.mood_text;
      TextView moodText = ViewBindings.findChildViewById(rootView, id);
      if (moodText == null) {
        break missingId;
      }

      id = R.id.step_text;
      TextView stepText = ViewBindings.findChildViewById(rootView, id);
      if (stepText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new FragmentGuideMoodBinding((ConstraintLayout) rootView, continueText, descText,
          makeText, moodRecycler, moodText, stepText);
    }
    // With continue_text, desc_text and make_text found but mood_recycler absent, id is
    // R.id.mood_recycler here, and mood_text and step_text are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
