// Stand-in for Google Pay's TapAndPay service: see TapAndPay. The service's state lives per
// application, as the service does per device: the active wallet, the tokens it issued with their
// token service provider, and the default token. Task calls answer at once from that state; calls
// that open Google Pay's screen in the real service answer through the activity's result instead
// (on the main thread, as the screen would on closing). Every change is told to the listeners.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class TapAndPayClient {
  private static final Map<Context, TapAndPayClient> SERVICES = new WeakHashMap<>();

  private String walletId;
  /** Token id to its token service provider and state. */
  private final Map<String, int[]> tokens = new LinkedHashMap<>();
  private String defaultToken;
  private final List<TapAndPay.DataChangedListener> listeners = new ArrayList<>();

  private TapAndPayClient() {}

  public static TapAndPayClient getClient(Context context) {
    synchronized (SERVICES) {
      return SERVICES.computeIfAbsent(context.getApplicationContext(), c -> new TapAndPayClient());
    }
  }

  public synchronized Task<String> getActiveWalletId() {
    return walletId == null ? failure(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET) : Tasks.forResult(walletId);
  }

  public synchronized Task<TokenStatus> getTokenStatus(int tokenServiceProvider, String tokenId) {
    if (walletId == null) return failure(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET);
    int[] token = tokens.get(tokenId);
    if (token == null || token[0] != tokenServiceProvider) return failure(TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND);
    return Tasks.forResult(new TokenStatus(token[1]));
  }

  /** Creates the wallet if there is none; the result is RESULT_OK either way. */
  public void createWallet(Activity activity, int requestCode) {
    onScreenClosed(activity, requestCode, () -> {
      if (walletId == null) {
        walletId = UUID.randomUUID().toString();
        changed();
      }
      return new Result(Activity.RESULT_OK, null);
    });
  }

  /**
   * Adds the request's card to the wallet as an active token and answers its id. With no wallet,
   * or no card data to tokenize, the user can only back out: RESULT_CANCELED.
   */
  public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
    onScreenClosed(activity, requestCode, () -> {
      if (walletId == null || !request.hasCard()) return new Result(Activity.RESULT_CANCELED, null);
      String tokenId = request.tokenId();
      if (!tokens.containsKey(tokenId)) {
        tokens.put(tokenId, new int[] {request.getTokenServiceProvider(), TapAndPay.TOKEN_STATE_ACTIVE});
        changed();
      }
      return new Result(Activity.RESULT_OK, new Intent().putExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID, tokenId));
    });
  }

  /** Makes a token of the wallet the default one; an unknown token is RESULT_CANCELED. */
  public void requestSelectToken(Activity activity, String tokenId, int tokenServiceProvider, int requestCode) {
    onScreenClosed(activity, requestCode, () -> {
      int[] token = tokens.get(tokenId);
      if (token == null || token[0] != tokenServiceProvider) return new Result(Activity.RESULT_CANCELED, null);
      if (!tokenId.equals(defaultToken)) {
        defaultToken = tokenId;
        changed();
      }
      return new Result(Activity.RESULT_OK, null);
    });
  }

  public synchronized void registerDataChangedListener(TapAndPay.DataChangedListener listener) {
    listeners.add(listener);
  }

  private static <T> Task<T> failure(int statusCode) {
    return Tasks.forException(new ApiException(new Status(statusCode)));
  }

  private void changed() {
    for (TapAndPay.DataChangedListener listener : new ArrayList<>(listeners)) listener.onDataChanged();
  }

  private static final class Result {
    final int code;
    final Intent data;

    Result(int code, Intent data) {
      this.code = code;
      this.data = data;
    }
  }

  private interface Screen {
    Result close();
  }

  /** With no activity to start the screen from, nothing happens. */
  private void onScreenClosed(Activity activity, int requestCode, Screen screen) {
    if (activity == null) return;
    new Handler(Looper.getMainLooper()).post(() -> {
      Result result;
      synchronized (this) {
        result = screen.close();
      }
      try {
        Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(activity, requestCode, result.code, result.data);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
  }
}
