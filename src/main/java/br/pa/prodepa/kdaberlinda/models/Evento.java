/*
 * Holds one schedule entry as five strings. Only tipo and titulo have setters, so dia, hora and
 * descricao keep the values the object was filled with and are only ever read.
 */
package br.pa.prodepa.kdaberlinda.models;

import java.io.Serializable;

/**
 * One schedule entry of kdaberlinda.json. tipo is its transport code, or RomariasAdapter.HEADER_ID
 * on a day's header row.
 */
public class Evento implements Serializable {

    private String tipo;
    private String titulo;
    private String dia;
    private String hora;
    private String descricao;

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDia() {
        return dia;
    }

    public String getHora() {
        return hora;
    }

    public String getDescricao() {
        return descricao;
    }
}
