/*
 * Binds the guide welcome layout, resolving ten children, among them a LoadingView, a music
 * RecyclerView, previous, play-status and next images, and a FrameLayout, into one object. The
 * inflate overloads produce the tree and hand it to bind. bind walks the ids in a fixed order,
 * stops at the first one not found, and throws with its resource name. Only when all ten are
 * present does the private constructor run, so callers never see a partly filled binding.
 */
package evnotec.suno.udio.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import evnotec.suno.udio.ai.R;
import evnotec.suno.udio.ai.ui.view.LoadingView;

public final class FragmentGuideWelcomeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView descText;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView musicRecycler;

  @NonNull
  public final ImageView nextImage;

  @NonNull
  public final ImageView playStatusImage;

  @NonNull
  public final ImageView previousImage;

  @NonNull
  public final TextView recommendText;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final FrameLayout tryLayout;

  @NonNull
  public final TextView welcomeText;

  /**
   * Private; takes the root plus the ten children in the order bind looks them up.
   */
  private FragmentGuideWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descText, @NonNull LoadingView loadingView,
      @NonNull RecyclerView musicRecycler, @NonNull ImageView nextImage,
      @NonNull ImageView playStatusImage, @NonNull ImageView previousImage,
      @NonNull TextView recommendText, @NonNull TextView tipText, @NonNull FrameLayout tryLayout,
      @NonNull TextView welcomeText) {
    this.rootView = rootView;
    this.descText = descText;
    this.loadingView = loadingView;
    this.musicRecycler = musicRecycler;
    this.nextImage = nextImage;
    this.playStatusImage = playStatusImage;
    this.previousImage = previousImage;
    this.recommendText = recommendText;
    this.tipText = tipText;
    this.tryLayout = tryLayout;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGuideWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGuideWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is consulted only for layout parameters; attaching happens in the explicit step
    // below, which fails with a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_guide_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGuideWelcomeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.desc_text;
      // Each typed lookup casts on assignment, so a widget of another class under this id throws
      // ClassCastException rather than returning null.
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      // This id and musicRecycler are named in camel case in the resources, so a missing one is
      // reported under exactly that spelling.
      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.musicRecycler;
      // musicRecycler must be a RecyclerView or subclass; the binding only holds the reference.
      RecyclerView musicRecycler = ViewBindings.findChildViewById(rootView, id);
      if (musicRecycler == null) {
        break missingId;
      }

      id = R.id.next_image;
      ImageView nextImage = ViewBindings.findChildViewById(rootView, id);
      if (nextImage == null) {
        break missingId;
      }

      id = R.id.play_status_image;
      ImageView playStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (playStatusImage == null) {
        break missingId;
      }

      id = R.id.previous_image;
      ImageView previousImage = ViewBindings.findChildViewById(rootView, id);
      if (previousImage == null) {
        break missingId;
      }

      id = R.id.recommend_text;
      TextView recommendText = ViewBindings.findChildViewById(rootView, id);
      if (recommendText == null) {
        break missingId;
      }

      id = R.id.tip_text;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.try_layout;
      // try_layout must be a FrameLayout or subclass, unlike the ConstraintLayout root.
      FrameLayout tryLayout = ViewBindings.findChildViewById(rootView, id);
      if (tryLayout == null) {
        break missingId;
      }

      id = R.id.welcome_text;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout at the top of the layout, else
      // ClassCastException.
      return new FragmentGuideWelcomeBinding((ConstraintLayout) rootView, descText, loadingView,
          musicRecycler, nextImage, playStatusImage, previousImage, recommendText, tipText,
          tryLayout, welcomeText);
    }
    // Lookup order decides what is reported: if the first five views are found but previous_image
    // and tip_text are both missing, id is R.id.previous_image and tip_text is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
