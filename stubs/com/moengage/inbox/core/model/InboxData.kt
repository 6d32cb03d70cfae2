// Stand-in for the MoEngage inbox-core SDK (not served by any registry here): an account's inbox
// messages.
package com.moengage.inbox.core.model

import com.moengage.core.model.AccountMeta

class InboxData(val accountMeta: AccountMeta, val inboxMessages: List<InboxMessage>)
