/*
 * Models a multi-line text field. createInstance stamps type 2 so the adapter inflates the
 * multi-line layout, and the setter overrides only narrow return types for chaining.
 */
package me.ixnevia.formmaster.model;

/**
 * Texto de varias líneas (tipo 2).
 */
public class FormElementTextMultiLine extends BaseFormElement
{
    public static FormElementTextMultiLine createInstance()
    {
        FormElementTextMultiLine element = new FormElementTextMultiLine();
        element.setType(2);
        return element;
    }

    @Override
    public FormElementTextMultiLine setTitle(String title)
    {
        return (FormElementTextMultiLine) super.setTitle(title);
    }

    @Override
    public FormElementTextMultiLine setRequired(boolean required)
    {
        return (FormElementTextMultiLine) super.setRequired(required);
    }

    @Override
    public FormElementTextMultiLine setTag(int tag)
    {
        return (FormElementTextMultiLine) super.setTag(tag);
    }
}
