/*
 * Serializable list of day strings that RomariasAdapter walks as ordered keys.
 */
package br.pa.prodepa.kdaberlinda.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Dias extends ArrayList<String> implements Serializable {
}
