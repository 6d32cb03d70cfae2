package com.qualevik.fido.client.sdk.model;

/** The UAF operations, as named in a message header's "op". */
public enum Operation {
    Reg, Auth, Dereg
}
