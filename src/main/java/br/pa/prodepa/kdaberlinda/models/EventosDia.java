/*
 * Serializable map from a day key to that day's Evento list.
 */
package br.pa.prodepa.kdaberlinda.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class EventosDia extends HashMap<String, ArrayList<Evento>> implements Serializable {
}
