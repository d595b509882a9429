/*
 * Models an on/off field stored as text: the value is positiveText when on and negativeText when
 * off. createInstance stamps type 5. setRequired is not narrowed here, so a chain through it
 * returns the base type.
 */
package me.ixnevia.formmaster.model;

/**
 * Interruptor: el valor es el texto positivo o el negativo de setSwitchTexts (tipo 5).
 */
public class FormElementSwitch extends BaseFormElement
{
    /**
     * Both start empty, so an element with an empty value binds as on (empty equals empty) until
     * setSwitchTexts gives it real texts.
     */
    private String positiveText = "";
    private String negativeText = "";

    public static FormElementSwitch createInstance()
    {
        FormElementSwitch element = new FormElementSwitch();
        element.setType(5);
        return element;
    }

    @Override
    public FormElementSwitch setTitle(String title)
    {
        return (FormElementSwitch) super.setTitle(title);
    }

    @Override
    public FormElementSwitch setTag(int tag)
    {
        return (FormElementSwitch) super.setTag(tag);
    }

    public FormElementSwitch setSwitchTexts(String positiveText, String negativeText)
    {
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        return this;
    }

    public String getPositiveText()
    {
        return positiveText;
    }

    public String getNegativeText()
    {
        return negativeText;
    }
}
