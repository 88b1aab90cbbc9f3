/*
 * Builds RomariasActivity and lays its RecyclerView out tall enough to bind every row. The test
 * then checks the order of day headers and events, an event row's time and icon, and the dialog a
 * tap on an event opens. Header rows must ignore taps.
 */
package br.pa.prodepa.kdaberlinda;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RomariasActivityTest {

    @Test
    public void listsEachDayUnderItsHeaderAndTappingAnEventShowsIt() {
        RomariasActivity activity = Robolectric.buildActivity(RomariasActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleView);
        // RecyclerView creates child views only for rows that fit, so an exact 480 by 10000 layout
        // makes every entry a child and getChildCount equal the item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.lblTitulo)).getText().toString());
        }
        // The 15 rows mix headers and events: headers at 0 and 3 mean the first day has events at
        // 1 and 2, and the second day's river procession is at 5.
        assertEquals(15, titles.size());
        assertEquals("7 de outubro", titles.get(0));
        assertEquals("Traslado para Ananindeua", titles.get(1));
        assertEquals("8 de outubro", titles.get(3));
        assertEquals("Romaria Fluvial", titles.get(5));
        assertEquals("24 de outubro", titles.get(13));

        View fluvial = list.getChildAt(5);
        assertEquals("Horário: 09:00", ((TextView) fluvial.findViewById(R.id.lblHorario)).getText().toString());
        ImageView icon = (ImageView) fluvial.findViewById(R.id.imgIcon);
        // The ship drawable confirms the row's tipo selected its icon.
        assertEquals(R.drawable.icon_ship, shadowOf(icon.getDrawable()).getCreatedFromResId());

        fluvial.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message joins dia, hora and descricao in this fixed layout with blank lines between
        // the parts.
        assertEquals("Dia: 8 de outubro\nHorário: 09:00\n\nInformações:\n Procissão de barcos pela baía do Guajará, "
                + "de Icoaraci até a Escadinha da Estação das Docas.", MainActivityTest.messageOf(dialog));

        // performClick returns false when a view has no click listener, so a header does nothing
        // and the latest dialog is still the event's.
        assertFalse(list.getChildAt(3).performClick());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
