// Stand-in for the MoEngage push SDK (not served by any registry here): a push campaign's
// attributes.
package com.moengage.pushbase.internal.model

class CampaignAttributes(val sentTime: Long)
