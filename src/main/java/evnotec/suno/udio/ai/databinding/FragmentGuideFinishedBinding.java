/*
 * Binds the finished-guide layout, resolving twelve child views (texts, images, a lyrics editor
 * and background, a seek bar) into final fields of one object. Callers inflate through either
 * overload, which delegates to bind. bind looks the children up in a fixed order and stops at the
 * first one missing, throwing with that view's resource name rather than returning a partly filled
 * binding. getRoot then yields the ConstraintLayout root for placing on screen.
 */
package evnotec.suno.udio.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import evnotec.suno.udio.ai.R;

public final class FragmentGuideFinishedBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView continueText;

  /**
   * Typed as ImageFilterView, so the layout element under cover_image must be that class or a
   * subclass or the assignment in bind fails.
   */
  @NonNull
  public final ImageFilterView coverImage;

  @NonNull
  public final TextView currentProgressText;

  @NonNull
  public final ImageView diskImage;

  /**
   * Declared as plain View, so the lookup accepts any widget class under lyrics_background and
   * callers get only View methods on it.
   */
  @NonNull
  public final View lyricsBackground;

  @NonNull
  public final EditText lyricsEdit;

  @NonNull
  public final TextView lyricsText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView playStatusImage;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView totalProgressText;

  /**
   * Private; its thirteen arguments follow the same order as the fields and as the lookups in
   * bind, and it runs only when every lookup has succeeded.
   */
  private FragmentGuideFinishedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView continueText, @NonNull ImageFilterView coverImage,
      @NonNull TextView currentProgressText, @NonNull ImageView diskImage,
      @NonNull View lyricsBackground, @NonNull EditText lyricsEdit, @NonNull TextView lyricsText,
      @NonNull TextView nameText, @NonNull ImageView playStatusImage, @NonNull SeekBar seekBar,
      @NonNull TextView titleText, @NonNull TextView totalProgressText) {
    this.rootView = rootView;
    this.continueText = continueText;
    this.coverImage = coverImage;
    this.currentProgressText = currentProgressText;
    this.diskImage = diskImage;
    this.lyricsBackground = lyricsBackground;
    this.lyricsEdit = lyricsEdit;
    this.lyricsText = lyricsText;
    this.nameText = nameText;
    this.playStatusImage = playStatusImage;
    this.seekBar = seekBar;
    this.titleText = titleText;
    this.totalProgressText = totalProgressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGuideFinishedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGuideFinishedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters; attaching is done separately below,
    // so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_guide_finished, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGuideFinishedBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.continue_text;
      // The generic lookup casts to the declared type on assignment, so a view with this id but a
      // different class throws ClassCastException before the null check.
      TextView continueText = ViewBindings.findChildViewById(rootView, id);
      if (continueText == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageFilterView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.current_progress_text;
      TextView currentProgressText = ViewBindings.findChildViewById(rootView, id);
      if (currentProgressText == null) {
        break missingId;
      }

      id = R.id.disk_image;
      ImageView diskImage = ViewBindings.findChildViewById(rootView, id);
      if (diskImage == null) {
        break missingId;
      }

      id = R.id.lyrics_background;
      View lyricsBackground = ViewBindings.findChildViewById(rootView, id);
      if (lyricsBackground == null) {
        break missingId;
      }

      id = R.id.lyrics_edit;
      EditText lyricsEdit = ViewBindings.findChildViewById(rootView, id);
      if (lyricsEdit == null) {
        break missingId;
      }

      id = R.id.lyrics_text;
      TextView lyricsText = ViewBindings.findChildViewById(rootView, id);
      if (lyricsText == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.play_status_image;
      ImageView playStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (playStatusImage == null) {
        break missingId;
      }

      // seek_bar must resolve to a SeekBar or subclass; a plain ProgressBar under this id would
      // fail the typed assignment.
      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.total_progress_text;
      TextView totalProgressText = ViewBindings.findChildViewById(rootView, id);
      if (totalProgressText == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout at the top of the layout; another root class
      // throws ClassCastException here.
      return new FragmentGuideFinishedBinding((ConstraintLayout) rootView, continueText, coverImage,
          currentProgressText, diskImage, lyricsBackground, lyricsEdit, lyricsText, nameText,
          playStatusImage, seekBar, titleText, totalProgressText);
    }
    // Only the first gap is reported: if the first ten lookups succeed and title_text is absent,
    // id still holds R.id.title_text and the message names it even when total_progress_text is
    // missing too, because later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
