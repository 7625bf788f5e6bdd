/*
 * Declares an empty final class with no members; being final, it cannot be subclassed.
 */
package evnotec.suno.udio.ai.ui.fragment;

public final class FragmentPlaceholderOne {
}
