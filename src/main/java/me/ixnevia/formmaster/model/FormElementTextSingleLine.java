/*
 * Models a single-line text field. createInstance stamps type 1 so the adapter inflates the plain
 * text layout, and the setter overrides only narrow return types for chaining.
 */
package me.ixnevia.formmaster.model;

/**
 * Texto de una línea (tipo 1).
 */
public class FormElementTextSingleLine extends BaseFormElement
{
    public static FormElementTextSingleLine createInstance()
    {
        FormElementTextSingleLine element = new FormElementTextSingleLine();
        element.setType(1);
        return element;
    }

    @Override
    public FormElementTextSingleLine setTitle(String title)
    {
        return (FormElementTextSingleLine) super.setTitle(title);
    }

    @Override
    public FormElementTextSingleLine setRequired(boolean required)
    {
        return (FormElementTextSingleLine) super.setRequired(required);
    }

    @Override
    public FormElementTextSingleLine setTag(int tag)
    {
        return (FormElementTextSingleLine) super.setTag(tag);
    }
}
