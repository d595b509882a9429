/*
 * Form header element created with type code 0 and a title, which also carries a centring flag and
 * a background colour string.
 */
package me.ixnevia.formmaster.model;

public class FormHeader extends BaseFormElement {
    /**
     * Starts empty rather than null, so getFondoColor returns "" until setFondoColor is called.
     */
    private String mColor = "";
    private boolean mCenter;

    public static FormHeader createInstance(String title) {
        FormHeader formHeader = new FormHeader();
        // setType returns the element, which lets setTitle chain on the same instance.
        formHeader.setType(0).setTitle(title);
        return formHeader;
    }

    public FormHeader setCenter(boolean center)
    {
        this.mCenter=center;
        return this;
    }

    public FormHeader setFondoColor(String color)
    {
        this.mColor=color;
        return this;
    }

    public boolean getCenter()
    {
        return mCenter;
    }

    public String getFondoColor()
    {
        return mColor;
    }
}
