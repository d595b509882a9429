/*
 * Form model of element type 12 that holds a list of items for an autocomplete dropdown and an
 * extra object of any type. It turns that list into an ArrayAdapter on request. The inherited
 * setters are overridden only to return this subtype, so calls can be chained after
 * createInstance.
 */
package me.ixnevia.formmaster.model;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import me.ixnevia.formmaster.R;

public class FormElementTextAutoCompletable<T> extends BaseFormElement
{
    /***
     * @param: que va a ser lo que se añada en el array para el dropdown
     */
    List<T> listado = new ArrayList();
    /**
     * Stays a plain placeholder Object until setObjetoAdapter replaces it, so getObjeto called
     * before that returns something that is not a T.
     */
    Object object = new Object();

    public static FormElementTextAutoCompletable createInstance()
    {
        FormElementTextAutoCompletable element = new FormElementTextAutoCompletable();
        // Type code 12 identifies this element; the list starts empty and the object stays at its
        // placeholder.
        element.setType(12);
        return element;
    }

    @Override
    public FormElementTextAutoCompletable setTag(int tag)
    {
        return (FormElementTextAutoCompletable) super.setTag(tag);
    }

    @Override
    public FormElementTextAutoCompletable setType(int type)
    {
        return (FormElementTextAutoCompletable) super.setType(type);
    }

    @Override
    public FormElementTextAutoCompletable setTitle(String title)
    {
        return (FormElementTextAutoCompletable) super.setTitle(title);
    }

    @Override
    public FormElementTextAutoCompletable setValue(String value)
    {
        return (FormElementTextAutoCompletable) super.setValue(value);
    }

    @Override
    public FormElementTextAutoCompletable setHint(String hint)
    {
        return (FormElementTextAutoCompletable) super.setHint(hint);
    }

    @Override
    public FormElementTextAutoCompletable setRequired(boolean required)
    {
        return (FormElementTextAutoCompletable) super.setRequired(required);
    }

    public FormElementTextAutoCompletable setLista(List<T> listado)
    {
        // Keeps the caller's list reference itself, so later changes to that list appear in
        // adapters built afterwards.
        this.listado = listado;
        return this;
    }

    public List<T> getLista()
    {
        return this.listado;
    }

    public ArrayAdapter<T> getAdaptadorLista(Context context)
    {
        // Each call builds a new adapter over the current list using the support dropdown item
        // layout; nothing is cached between calls.
        return new ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, this.getLista());
    }

    public void setObjetoAdapter(Object objeto)
    {
        this.object = objeto;
    }

    public T getObjeto()
    {
        // The cast is unchecked, so a wrong type fails only where the caller uses the result as T.
        return (T) this.object;
    }
}
