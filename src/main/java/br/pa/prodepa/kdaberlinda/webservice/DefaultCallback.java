/*
 * Receives a Proximidade request's outcome: getServiceStatus calls onSuccess on status 200 and
 * onFailure otherwise.
 */
package br.pa.prodepa.kdaberlinda.webservice;

import br.pa.prodepa.kdaberlinda.models.Proximidade;

public interface DefaultCallback {
    public void onSuccess(Proximidade response);
    public void onFailure(String erro);
    public void noInternet();
}
