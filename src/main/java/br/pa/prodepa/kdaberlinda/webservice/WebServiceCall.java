/*
 * Declares the GET request to "alert", relative to the base URL; longitude and latitude travel as
 * the long and lat query parameters, and Gson parses the reply into Proximidade.
 */
package br.pa.prodepa.kdaberlinda.webservice;

import br.pa.prodepa.kdaberlinda.models.Proximidade;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WebServiceCall {
    @GET("alert")
    Call<Proximidade> enviarLocalizacao(@Query("long") String longitude, @Query("lat") String latitude);
}
