/*
 * Models a field whose value is one string taken from an options list and chosen in a dialog
 * titled by pickerTitle. createInstance stamps the type, and the overridden setters only narrow
 * the return type so calls can be chained.
 */
package me.ixnevia.formmaster.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Una opción de la lista de setOptions, elegida en un diálogo (tipo 4).
 */
public class FormElementPickerSingle extends BaseFormElement
{
    /**
     * Shown in the dialog in list order. A value that matches no entry leaves the dialog with
     * nothing checked.
     */
    private List<String> options = new ArrayList<>();
    private String pickerTitle = "";

    public static FormElementPickerSingle createInstance()
    {
        FormElementPickerSingle element = new FormElementPickerSingle();
        element.setType(4);
        return element;
    }

    @Override
    public FormElementPickerSingle setTitle(String title)
    {
        return (FormElementPickerSingle) super.setTitle(title);
    }

    @Override
    public FormElementPickerSingle setRequired(boolean required)
    {
        return (FormElementPickerSingle) super.setRequired(required);
    }

    @Override
    public FormElementPickerSingle setTag(int tag)
    {
        return (FormElementPickerSingle) super.setTag(tag);
    }

    public FormElementPickerSingle setOptions(List<String> options)
    {
        // Stores the caller's list itself rather than a copy, so later changes to that list appear
        // the next time the dialog opens.
        this.options = options;
        return this;
    }

    public FormElementPickerSingle setPickerTitle(String pickerTitle)
    {
        this.pickerTitle = pickerTitle;
        return this;
    }

    public List<String> getOptions()
    {
        return options;
    }

    public String getPickerTitle()
    {
        return pickerTitle;
    }
}
