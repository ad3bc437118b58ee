// Stand-in for the colour picker library (not served): a row of colour swatches, the initial
// colour first and then `density` hues around the colour wheel. A tap picks a swatch; the frame
// around the row shows the picked colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE {
        FLOWER
    }

    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int initialColor, int density) {
        super(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        addSwatch(initialColor, 6 * pad);
        for (int i = 0; i < density; i++)
            addSwatch(Color.HSVToColor(new float[]{360f * i / density, 1f, 1f}), 6 * pad);
        select(initialColor);
    }

    private void addSwatch(final int color, int height) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(color);
                if (listener != null)
                    listener.onColorSelected(color);
            }
        });
        addView(swatch, new LayoutParams(0, height, 1f));
    }

    private void select(int color) {
        selectedColor = color;
        setBackgroundColor(color);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
