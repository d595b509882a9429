/*
 * Holds one form field's data: a tag for lookup, a type number that picks the row layout, a title,
 * a text value, a hint, and required and visible flags. All text fields start as empty strings,
 * not null, and visibility starts as true, so a new element is shown and its value can be trimmed.
 */
package me.ixnevia.formmaster.model;

/**
 * Elemento del formulario. Los setters devuelven este mismo objeto, así las subclases encadenan
 * con su propio tipo haciendo cast de super.setX().
 */
public class BaseFormElement
{
    private int tag;
    /**
     * Must match a case the row adapter knows. The subclasses' createInstance methods set it, so
     * callers normally leave it alone.
     */
    private int type;
    private String title = "";
    /**
     * Starts empty because validation trims it and binding compares it with equals.
     */
    private String value = "";
    private String hint = "";
    private boolean required;
    /**
     * Defaults to shown. A hidden element still takes a position in the form's list.
     */
    private boolean visible = true;

    public BaseFormElement setTag(int tag)
    {
        this.tag = tag;
        return this;
    }

    public BaseFormElement setType(int type)
    {
        this.type = type;
        return this;
    }

    public BaseFormElement setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public BaseFormElement setValue(String value)
    {
        this.value = value;
        return this;
    }

    public BaseFormElement setHint(String hint)
    {
        this.hint = hint;
        return this;
    }

    public BaseFormElement setRequired(boolean required)
    {
        this.required = required;
        return this;
    }

    public BaseFormElement setVisible(boolean visible)
    {
        this.visible = visible;
        return this;
    }

    public int getTag()
    {
        return tag;
    }

    public int getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isVisible()
    {
        return visible;
    }
}
