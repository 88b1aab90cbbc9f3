/*
 * Hands the selected index together with its Evento to the implementer.
 */
package br.pa.prodepa.kdaberlinda.utils;

import br.pa.prodepa.kdaberlinda.models.Evento;

public interface ListCallback {
    void onClick(int selected, Evento evento);
}
