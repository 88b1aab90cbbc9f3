/*
 * Pilgrimage schedule screen. It parses two bundled JSON assets with Gson, one into EventosDia and
 * one into Dias, and hands both to RomariasAdapter, which builds the rows for a RecyclerView. The
 * activity receives row taps through ListCallback and shows the details of a tapped event in a
 * dialog. Loading must finish before the adapter setters and processarEventosDia run, because
 * those read the parsed fields.
 */
package br.pa.prodepa.kdaberlinda;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import br.pa.prodepa.kdaberlinda.adapters.RomariasAdapter;
import br.pa.prodepa.kdaberlinda.models.Dias;
import br.pa.prodepa.kdaberlinda.models.Evento;
import br.pa.prodepa.kdaberlinda.models.EventosDia;
import br.pa.prodepa.kdaberlinda.utils.ListCallback;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

public class RomariasActivity extends BaseActivity implements ListCallback {

    RecyclerView listViewRomarias;
    EventosDia eventosDia;
    Dias diasArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_romarias);

        // Fills eventosDia and diasArray. If an asset cannot be read, the IOException is only
        // printed and the fields stay null when they reach the adapter.
        loadInfoFromJSON();

        RomariasAdapter adapter = new RomariasAdapter(this);
        adapter.setCallback(this);
        adapter.setEventosDia(eventosDia);
        adapter.setDiasArray(diasArray);
        // Called after both setters, because processing needs the events and the day list
        // together.
        adapter.processarEventosDia();

        listViewRomarias = (RecyclerView) findViewById(R.id.recycleView);
        // Tells RecyclerView that content changes never resize the list itself, which lets it skip
        // some layout passes.
        listViewRomarias.setHasFixedSize(true);
        listViewRomarias.setItemAnimator(new DefaultItemAnimator());
        listViewRomarias.setLayoutManager(new LinearLayoutManager(listViewRomarias.getContext()));
        listViewRomarias.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and lets Gson
     * map it onto EventosDia. Reading the days file is chained from here.
     */
    protected void loadInfoFromJSON(){
        try {
            InputStream is = getAssets().open("kdaberlinda.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            Gson gson = new Gson();
            eventosDia = gson.fromJson(json, EventosDia.class);

            Log.i("JSON", eventosDia.keySet().toString());

            // Reached only when the events file was read, so an IOException above also leaves
            // diasArray unloaded.
            loadDiasFromJSON();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same read-and-parse steps as loadInfoFromJSON, applied to the days asset and the Dias type.
     */
    protected void loadDiasFromJSON(){
        try {
            InputStream is = getAssets().open("dias.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            Gson gson = new Gson();
            diasArray = gson.fromJson(json, Dias.class);

            Log.i("JSON", diasArray.toString());

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(int position, Evento evento) {

        // Rows whose tipo equals the adapter's HEADER_ID are section headers, so tapping them does
        // nothing.
        if (!evento.getTipo().equals(RomariasAdapter.HEADER_ID)) {

            // The month is fixed in the text. An event with dia 12 and hora "08:00" reads "Dia: 12
            // de outubro", then "Horário: 08:00", then the description.
            new AlertDialog.Builder(this)
                    .setTitle(evento.getTitulo())
                    .setMessage("" +
                            "Dia: " + evento.getDia() + " de outubro" +
                            "\n" +
                            "Horário: " + evento.getHora() +
                            "\n\n" +
                            "Informações:" +
                            "\n " + evento.getDescricao())
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    }).show();

        }
    }
}
