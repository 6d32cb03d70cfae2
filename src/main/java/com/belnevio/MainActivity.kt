/*
 * Hosts the React Native app with ReactActivity's behaviour unchanged.
 */
package com.belnevio

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity()
