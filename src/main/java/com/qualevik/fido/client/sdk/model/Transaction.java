package com.qualevik.fido.client.sdk.model;

/** A transaction of an authentication request, to be shown to the user. */
public class Transaction {
}
