/*
 * Builds one Retrofit client that uses OkHttp for transport and Gson to convert responses, then
 * exposes the WebServiceCall proxy Retrofit generates from that interface. getInstance creates the
 * shared instance on first use and returns it afterwards, while the public constructor builds a
 * separate client on every call.
 */
package br.pa.prodepa.kdaberlinda.webservice;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebService {
    /**
     * Retrofit rejects a base URL that does not end with "/", so this value and any override need
     * the trailing slash.
     */
    public static final String BASE_URL = "http://203.0.113.49/";
    private Retrofit retrofit;
    private WebServiceCall service;
    private static WebService instance;

    public WebService() {
        retrofit = new Retrofit.Builder()
                // The system property kdaberlinda.baseUrl points the service elsewhere.
                .baseUrl(System.getProperty("kdaberlinda.baseUrl", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(new OkHttpClient())
                .build();

        // Retrofit turns each annotated WebServiceCall method into an HTTP request against the
        // base URL.
        service = retrofit.create(WebServiceCall.class);
    }

    public WebServiceCall getService() {
        return service;
    }

    /**
     * Synchronized so concurrent first calls cannot create two clients.
     */
    public synchronized static WebService getInstance(){
        if(instance == null){
            instance = new WebService();
        }

        return instance;
    }
}
