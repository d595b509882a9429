// Stand-in for TextFieldBoxes (studio.carbonylgroup.textfieldboxes), written from the app's calls.
// A vertical box: a label (android:hint of the box; hidden when absent), a panel holding the views placed inside the box in XML
// plus an end icon button (android:drawableEnd of the box; hidden when absent), and a bottom line.
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextFieldBoxes extends LinearLayout {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private TextView etiqueta;
    private LinearLayout panel;
    private ImageButton iconoFinal;
    private View lineaInferior;

    public TextFieldBoxes(Context context) {
        this(context, null);
    }

    public TextFieldBoxes(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextFieldBoxes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        float d = getResources().getDisplayMetrics().density;

        etiqueta = new TextView(context);
        etiqueta.setTextSize(12);
        etiqueta.setVisibility(GONE);
        addView(etiqueta);

        panel = new LinearLayout(context);
        panel.setOrientation(HORIZONTAL);
        panel.setGravity(android.view.Gravity.CENTER_VERTICAL);
        iconoFinal = new ImageButton(context);
        iconoFinal.setBackgroundColor(Color.TRANSPARENT);
        iconoFinal.setVisibility(GONE);
        panel.addView(iconoFinal, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        lineaInferior = new View(context);
        lineaInferior.setBackgroundColor(Color.GRAY);
        addView(lineaInferior, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) d)));

        if (attrs != null) {
            int hint = attrs.getAttributeResourceValue(ANDROID, "hint", 0);
            etiqueta.setText(hint != 0 ? context.getString(hint) : attrs.getAttributeValue(ANDROID, "hint"));
            etiqueta.setVisibility(etiqueta.length() > 0 ? VISIBLE : GONE);
            int icono = attrs.getAttributeResourceValue(ANDROID, "drawableEnd", 0);
            if (icono != 0) {
                iconoFinal.setImageResource(icono);
                iconoFinal.setVisibility(VISIBLE);
            }
        }
    }

    /** Moves the children given in XML into the panel, before the end icon. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 3) {
            View hijo = getChildAt(3);
            removeViewAt(3);
            panel.addView(hijo, panel.getChildCount() - 1,
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public View getPanel() {
        return panel;
    }

    public ImageButton getEndIconImageButton() {
        return iconoFinal;
    }

    public View getBottomLine() {
        return lineaInferior;
    }
}
