/*
 * Models a date field whose value is text written and read with the pattern held in dateFormat.
 * createInstance stamps the type, and the overridden setters only narrow the return type for
 * chaining.
 */
package me.ixnevia.formmaster.model;

/**
 * Fecha elegida con un DatePickerDialog; el valor va con el patrón de setDateFormat (tipo 3).
 */
public class FormElementPickerDate extends BaseFormElement
{
    /**
     * A SimpleDateFormat pattern. It is used both to parse the current value and to format a
     * picked date, so it should be set before any value.
     */
    private String dateFormat = "yyyy-MM-dd";

    public static FormElementPickerDate createInstance()
    {
        FormElementPickerDate element = new FormElementPickerDate();
        element.setType(3);
        return element;
    }

    @Override
    public FormElementPickerDate setTitle(String title)
    {
        return (FormElementPickerDate) super.setTitle(title);
    }

    @Override
    public FormElementPickerDate setRequired(boolean required)
    {
        return (FormElementPickerDate) super.setRequired(required);
    }

    @Override
    public FormElementPickerDate setTag(int tag)
    {
        return (FormElementPickerDate) super.setTag(tag);
    }

    public FormElementPickerDate setDateFormat(String dateFormat)
    {
        this.dateFormat = dateFormat;
        return this;
    }

    public String getDateFormat()
    {
        return dateFormat;
    }
}
