/*
 * Pairs an icon value and a label with a checked flag toggled through setChecked; the fields are
 * public, so callers may also set them directly.
 */
package evnotec.suno.udio.ai.bean;

/**
 * A mood or style choice in the newbie guide.
 */
public class GuideMusicStyleBean {
    public int icon;
    public String name;
    public boolean checked;

    /**
     * Starts unchecked.
     */
    public GuideMusicStyleBean(int icon, String name) {
        this(icon, name, false);
    }

    public GuideMusicStyleBean(int icon, String name, boolean checked) {
        this.icon = icon;
        this.name = name;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
