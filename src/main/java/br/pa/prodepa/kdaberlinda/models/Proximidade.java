/*
 * Read-only holder for one reply's status code, message text and tempo_servico, all filled by
 * parsing since there are no setters.
 */
package br.pa.prodepa.kdaberlinda.models;

import java.io.Serializable;

/**
 * The web service's reply to a reported position, as Gson reads it.
 */
public class Proximidade implements Serializable {

    private int status;
    private String resposta;
    /**
     * Gson matches fields by name by default, so this spelling must equal the reply's key or the
     * value stays 0.
     */
    private int tempo_servico;

    public int getStatus() {
        return status;
    }

    public String getResposta() {
        return resposta;
    }

    public int getTempo_servico() {
        return tempo_servico;
    }
}
