package com.gallarel.Config;

public class MatrixApi {
    public static String mApiUrl = "https://backend-host.example/newibo/api/";
}
