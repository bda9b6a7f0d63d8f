package com.lorritix.autoapp.network;

/**
 * Has no members; the request builders call ApiParams.genAuthKey for signing.
 */
public class ApiAuth {

}
