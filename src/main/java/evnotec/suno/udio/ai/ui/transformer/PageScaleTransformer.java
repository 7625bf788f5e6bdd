/*
 * Shrinks each gallery item about its centre in proportion to the absolute transform factor.
 */
package evnotec.suno.udio.ai.ui.transformer;

import android.view.View;

import evnotec.suno.udio.ai.ui.layoutmanager.GalleryLayoutManager;

public class PageScaleTransformer implements GalleryLayoutManager.ItemTransformer {
    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float factor) {
        item.setPivotX(item.getWidth() / 2.0f);
        item.setPivotY(item.getHeight() / 2.0f);
        // A factor of 0 keeps full size, and a factor of plus or minus 0.5 gives 1 - 0.06 = 0.94.
        float scale = 1.0f - (Math.abs(factor) * 0.12f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
