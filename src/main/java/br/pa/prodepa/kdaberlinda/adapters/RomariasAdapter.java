/*
 * Feeds a RecyclerView with events grouped by day. It turns a day list and a day-to-events map
 * into one flat list in which a synthetic header row precedes each day's events. Callers set the
 * day list and the map, then call processarEventosDia before the list is shown. getItemViewType
 * tells headers from content by the tipo string "100", and onBindViewHolder picks a transport icon
 * from each content row's numeric tipo. Taps on content rows go to the optional ListCallback along
 * with the position and the event.
 */
package br.pa.prodepa.kdaberlinda.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.pa.prodepa.kdaberlinda.R;
import br.pa.prodepa.kdaberlinda.models.Dias;
import br.pa.prodepa.kdaberlinda.models.Evento;
import br.pa.prodepa.kdaberlinda.models.EventosDia;
import br.pa.prodepa.kdaberlinda.utils.ListCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RomariasAdapter extends RecyclerView.Adapter<RomariasAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<Evento> eventos;
    private EventosDia eventosDia;
    private Dias diasArray;
    private ListCallback callback;

    /**
     * Tipo value that marks a synthetic header row. It must not match any real event tipo, which
     * are the small numeric codes below.
     */
    public final static String HEADER_ID = "100";

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public final static int HEADER = 1;
    public final static int CONTENT = 0;

    /**
     * Numeric event tipo codes mapped to icons in onBindViewHolder. DEFAULT has no branch of its
     * own and gets the walk icon, like any unknown code.
     */
    private final static int WALK = 0;
    private final static int CAR = 1;
    private final static int SHIP = 2;
    private final static int MOTORCYCLE = 3;
    private final static int DEFAULT = 4;
    private final static int BYCICLE = 5;
    private final static int CHILD = 6;

    public RomariasAdapter(Activity activity){
        this.context = activity.getApplicationContext();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds eventos from scratch, so calling it twice does not duplicate rows. Example: days
     * ["7", "8"] give header "7 de outubro", the events of "7", header "8 de outubro", then the
     * events of "8". Both setters must be called first, and every day in diasArray needs a list in
     * eventosDia, because the inner loop iterates the map value directly.
     */
    public void processarEventosDia(){
        this.eventos = new ArrayList<>();

        for (String key : this.diasArray) {
            Evento evento = new Evento();
            evento.setTipo(RomariasAdapter.HEADER_ID);
            evento.setTitulo(key + " de outubro");
            this.eventos.add(evento);
            for (Evento eventoAux : this.eventosDia.get(key)) {
                this.eventos.add(eventoAux);
            }
        }
        Log.e("Fim", eventos.toString());
    }

        @Override
    public RomariasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int tipo) {
        // An unknown view type would leave v null. getItemViewType only yields HEADER or CONTENT,
        // so both cases are covered.
        View v = null;
        switch (tipo) {
            case CONTENT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_romaria, parent, false);
                break;
            case HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_romaria, parent, false);
                break;
        }
        return new RomariasAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RomariasAdapter.ViewHolder holder, final int position) {
        final Evento evento = eventos.get(position);

        if (evento.getTipo().equals(RomariasAdapter.HEADER_ID)) {
            holder.lblTitulo.setText(evento.getTitulo());
        } else {
            // position is captured at bind time, so the callback receives the index this row had
            // when it was last bound.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null)
                        callback.onClick(position, evento);
                }
            });

            holder.lblTitulo.setText(evento.getTitulo());
            holder.lblHorario.setText("Horário: " + evento.getHora());

            // A content tipo must be a numeric string. Anything else makes parseInt throw
            // NumberFormatException during binding.
            int tipo = Integer.parseInt(evento.getTipo());

            if (tipo == RomariasAdapter.WALK)
                holder.imagem.setImageResource(R.drawable.icon_walk);
            else if (tipo == RomariasAdapter.CAR)
                holder.imagem.setImageResource(R.drawable.icon_car);
            else if (tipo == RomariasAdapter.SHIP)
                holder.imagem.setImageResource(R.drawable.icon_ship);
            else if (tipo == RomariasAdapter.MOTORCYCLE)
                holder.imagem.setImageResource(R.drawable.icon_motorcycle);
            else if (tipo == RomariasAdapter.BYCICLE)
                holder.imagem.setImageResource(R.drawable.icon_bycicle);
            else if (tipo == RomariasAdapter.CHILD)
                holder.imagem.setImageResource(R.drawable.icon_child);
            else
                holder.imagem.setImageResource(R.drawable.icon_walk);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same "100" check as onBindViewHolder, so the inflated layout always matches how
        // the row is bound.
        return eventos.get(position).getTipo().equals(RomariasAdapter.HEADER_ID) ? RomariasAdapter.HEADER : RomariasAdapter.CONTENT;
    }

    @Override
    public int getItemCount() {
        // Returns 0 before processarEventosDia has run, so the list starts out empty.
        return eventos == null ? 0 : eventos.size();
    }

    /**
     * Header rows only use lblTitulo. imagem and lblHorario are read only for content rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView imagem;
        public TextView lblTitulo;
        public TextView lblHorario;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imagem = (ImageView) view.findViewById(R.id.imgIcon);
            lblTitulo = (TextView) view.findViewById(R.id.lblTitulo);
            lblHorario = (TextView) view.findViewById(R.id.lblHorario);
        }
    }

    /**
     * Decodes an image from the assets folder. Returns null if the file cannot be opened, and also
     * when BitmapFactory cannot decode the stream.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    public EventosDia getEventosDia() {
        return eventosDia;
    }

    public void setEventosDia(EventosDia eventosDia) {
        this.eventosDia = eventosDia;
    }

    public Dias getDiasArray() {
        return diasArray;
    }

    public void setDiasArray(Dias diasArray) {
        this.diasArray = diasArray;
    }

    public ListCallback getCallback() {
        return callback;
    }

    public void setCallback(ListCallback callback) {
        this.callback = callback;
    }
}
