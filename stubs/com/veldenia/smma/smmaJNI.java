/*
 * Stand-in for the native smma engine (libsmma behind the SWIG wrappers, which cannot be had).
 * Plain Java: handles name Java objects; the recognizer works from the frames it is given: a
 * luminance-grid template per frame, enrolment after enough good frames, authentication when a
 * probe's template is close enough to an enrolled one, face/light status and passive or challenge
 * liveness from the frames. SDK version and expiry are not known without the library. Natives the
 * app does not use (offline readers, TOF, data store) throw UnsupportedOperationException.
 */
package com.veldenia.smma;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class smmaJNI {
  // ---- handles: each handle names one Java object; SWIG smart-pointer upcasts get their own handle ----
  static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
  static final AtomicLong NEXT = new AtomicLong(1);

  static long put(Object o) {
    long h = NEXT.getAndIncrement();
    HANDLES.put(h, o);
    return h;
  }

  @SuppressWarnings("unchecked")
  static <X> X get(long h) {
    Object o = HANDLES.get(h);
    if (o == null) throw new IllegalStateException("stale or null handle " + h);
    return (X) o;
  }

  static void drop(long h) {
    HANDLES.remove(h);
  }

  static final String MODEL_VERSION = "1";
  static final int GRID = 16;

  static class ImgDesc { int rows, cols, orientation, type; boolean mirror; }
  static class AudDesc { int rate, channels; long sampleSize; }
  static class Cont { long ts; byte[] data; Object desc; }

  /** Authentication outcome: the user stays "" until a probe matches. */
  static class Result { String user = ""; float score; boolean valid; }

  /** Challenge liveness: head-pose targets (1 center, 5 left, 4 right) met one after another. */
  static class Challenge {
    int status, target, feedback, failure; long targets = 2; float startDelay = 0f, targetTime = 3f;
    int done; long targetStart = -1;
  }

  /** Face tracking state computed from the frames. */
  static class Face {
    int faceStatus, lightStatus, liveness = 2, sessionLiveness = 2, livenessType, livenessLevel = 1,
        eyesLevel, trackMinFrames = 5, skipFrames, maxEnrollments = 5, tracked;
    float brightness, motionSum;
    boolean offCenter, lowLight, tooClose, tooFar, shaky, eyesOpen, filtering, quality;
    float[] prev;
    final Challenge challenge = new Challenge();
    long challengeHandle = put(challenge);
  }

  /** Voice state computed from PCM energy. */
  static class Voice { float energy; int noise, quality; long good, endpoints; boolean batch; }

  static class Rec {
    final boolean enroller;
    final Map<String, List<float[]>> users = new LinkedHashMap<>();
    final Map<String, Map<String, String>> props = new HashMap<>();
    final List<String> models = new ArrayList<>();
    final Face face = new Face();
    final Voice voice = new Voice();
    final long faceHandle = put(face), voiceHandle = put(voice);
    Result result = new Result();
    String curr = "", logPath = "", authStatePath = "";
    boolean started, hw;
    int modes, level = 1, combination;
    long maxTemplates = 5;
    Rec(boolean enroller) { this.enroller = enroller; }
  }

  static Rec rec(long h) { return get(h); }

  // ---- frames ----

  /** Mean luminance of each cell of a GRID x GRID grid over the Y plane (NV21/grey first rows*cols bytes). */
  static float[] grid(Cont c) {
    ImgDesc d = (ImgDesc) c.desc;
    float[] g = new float[GRID * GRID];
    int[] n = new int[GRID * GRID];
    for (int y = 0; y < d.rows; y += 2) {
      for (int x = 0; x < d.cols; x += 2) {
        int i = (y * GRID / d.rows) * GRID + x * GRID / d.cols;
        g[i] += c.data[y * d.cols + x] & 0xff;
        n[i]++;
      }
    }
    for (int i = 0; i < g.length; i++) g[i] = n[i] == 0 ? 0 : g[i] / n[i];
    return g;
  }

  static float mean(float[] g) {
    float s = 0;
    for (float v : g) s += v;
    return s / g.length;
  }

  /** Zero-mean, unit-length template of a grid. */
  static float[] template(float[] g) {
    float m = mean(g), norm = 0;
    float[] t = new float[g.length];
    for (int i = 0; i < g.length; i++) { t[i] = g[i] - m; norm += t[i] * t[i]; }
    norm = (float) Math.sqrt(norm);
    for (int i = 0; i < t.length && norm > 0; i++) t[i] /= norm;
    return t;
  }

  static float similarity(float[] a, float[] b) {
    float s = 0;
    for (int i = 0; i < a.length; i++) s += a[i] * b[i];
    return s;
  }

  /** Face and light status (0 unknown, 1 OK, 2 poor, 3 none), framing and motion from one frame. */
  static void track(Face f, float[] g, long ts) {
    float m = mean(g), var = 0, cx = 0, cy = 0, w = 0;
    int big = 0;
    for (int i = 0; i < g.length; i++) var += (g[i] - m) * (g[i] - m);
    float sd = (float) Math.sqrt(var / g.length);
    for (int i = 0; i < g.length; i++) {
      float dv = Math.abs(g[i] - m);
      cx += dv * (i % GRID + 0.5f); cy += dv * (i / GRID + 0.5f); w += dv;
      if (dv > sd) big++;
    }
    f.brightness = m / 255f;
    f.lowLight = m < 40;
    f.lightStatus = (m < 40 || m > 220) ? 2 : 1;
    f.faceStatus = sd < 6 ? 3 : sd < 12 || f.lightStatus != 1 ? 2 : 1;
    f.offCenter = w > 0 && (Math.abs(cx / w / GRID - 0.5f) > 0.2f || Math.abs(cy / w / GRID - 0.5f) > 0.2f);
    f.tooClose = big > g.length * 0.8f;
    f.tooFar = big < g.length * 0.05f;
    float motion = 0;
    if (f.prev != null) {
      for (int i = 0; i < g.length; i++) motion += Math.abs(g[i] - f.prev[i]);
      motion /= g.length;
    }
    f.shaky = motion > 40;
    if (f.faceStatus == 1 && f.prev != null) { f.tracked++; f.motionSum += motion; }
    f.prev = g;
    if (f.faceStatus == 1 && w > 0) challenge(f, cx / w / GRID - 0.5f, ts);
    // Passive liveness: a live face moves a little between frames; a print or a frozen replay does not.
    if (f.livenessType != 0 && f.livenessType != 4 && f.tracked >= f.trackMinFrames && f.liveness == 2) {
      f.liveness = f.motionSum / f.tracked >= 0.5f * f.livenessLevel ? 1 : 0;
      f.sessionLiveness = f.liveness;
    }
  }

  /** Challenge liveness (type 4): the face must move to each target in turn within the target time. */
  static void challenge(Face f, float dx, long now) {
    Challenge c = f.challenge;
    if (f.livenessType != 4 || c.status == 2 || c.status == 3) return;
    if (c.status == 0) { c.status = 1; c.target = 1; c.targetStart = now; }
    boolean met = c.target == 1 ? Math.abs(dx) < 0.08f : c.target == 5 ? dx < -0.08f : dx > 0.08f;
    if (met) {
      c.done++;
      c.feedback = 0;
      if (c.done >= c.targets) { c.status = 3; c.target = 0; f.liveness = f.sessionLiveness = 1; return; }
      c.target = c.done % 2 == 1 ? 5 : 4;
      c.targetStart = now;
    } else if (now - c.targetStart > c.targetTime * 1000) {
      c.status = 2; c.failure = 1; c.target = 0; f.liveness = f.sessionLiveness = 0;
    } else {
      c.feedback = c.target;
    }
  }

  static float threshold(int level) {
    return 0.8f + 0.05f * Math.max(0, Math.min(level, 3));
  }

  public static void MultiRecognizer_processData(long self, MultiRecognizer jself, int mode, long dataPtr, DataContainer data) {
    Rec r = rec(self);
    Cont c = get(dataPtr);
    if (mode == 1) {
      Voice v = r.voice;
      double e = 0;
      int n = c.data.length / 2;
      for (int i = 0; i + 1 < c.data.length; i += 2) { short s = (short) ((c.data[i] & 0xff) | (c.data[i + 1] << 8)); e += (double) s * s; }
      v.energy = n == 0 ? 0 : (float) Math.sqrt(e / n);
      v.noise = v.energy < 100 ? 1 : v.energy < 3000 ? 2 : 3;
      v.endpoints++;
      if (v.energy >= 100 && r.started) v.good++;
      return;
    }
    Face f = r.face;
    float[] g = grid(c);
    track(f, g, c.ts);
    if (!r.started || f.faceStatus != 1 || f.shaky) return;
    if (r.enroller) {
      if (r.curr.isEmpty()) return;
      List<float[]> t = r.users.computeIfAbsent(r.curr, k -> new ArrayList<>());
      if (t.size() < r.maxTemplates) t.add(g);
      return;
    }
    if (f.livenessType != 0 && f.liveness != 1) return;
    float[] probe = template(g);
    String best = "";
    float score = -1;
    for (Map.Entry<String, List<float[]>> u : r.users.entrySet()) {
      for (float[] t : u.getValue()) {
        float s = similarity(probe, template(t));
        if (s > score) { score = s; best = u.getKey(); }
      }
    }
    r.result.score = score;
    r.result.valid = score >= threshold(r.level);
    if (r.result.valid) r.result.user = best;
  }

  // ---- enrollment bytes: model type/version, then each user's grids ----

  static byte[] serialize(Rec r) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeUTF("smma-enrollment");
      out.writeUTF(modelType(r));
      out.writeUTF(MODEL_VERSION);
      out.writeInt(r.users.size());
      for (Map.Entry<String, List<float[]>> u : r.users.entrySet()) {
        out.writeUTF(u.getKey());
        out.writeInt(u.getValue().size());
        for (float[] t : u.getValue()) for (float v : t) out.writeFloat(v);
      }
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** Returns {type, version} and fills users (when not null) with the named users, or all when none are named. */
  static String[] parse(byte[] data, String[] names, Map<String, List<float[]>> users) {
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      if (!"smma-enrollment".equals(in.readUTF())) throw new IllegalArgumentException("not an enrollment");
      String[] head = {in.readUTF(), in.readUTF()};
      int n = in.readInt();
      List<String> wanted = names == null ? Collections.<String>emptyList() : Arrays.asList(names);
      for (int i = 0; i < n; i++) {
        String user = in.readUTF();
        List<float[]> list = new ArrayList<>();
        int k = in.readInt();
        for (int j = 0; j < k; j++) {
          float[] t = new float[GRID * GRID];
          for (int x = 0; x < t.length; x++) t[x] = in.readFloat();
          list.add(t);
        }
        if (users != null && (wanted.isEmpty() || wanted.contains(user))) users.put(user, list);
      }
      return head;
    } catch (IOException e) {
      throw new IllegalArgumentException("corrupt enrollment", e);
    }
  }

  static String modelType(Rec r) {
    return r.models.isEmpty() ? "" : r.models.get(0);
  }

  static int canLoad(Rec r, byte[] data) {
    String[] head = parse(data, null, null);
    if (!head[0].equals(modelType(r))) return 2;
    return head[1].equals(MODEL_VERSION) ? 0 : 1;
  }

  /** Models are named by their asset path: the file name up to its first '-' or '.' is the mode's model type. */
  static void loadModels(Rec r, String[] srns) {
    for (String s : srns) {
      String name = s.substring(s.lastIndexOf('/') + 1);
      String type = name.split("[-.]")[0];
      r.models.add(type);
      r.modes |= type.equals("voice") ? 1 : 2;
    }
  }

  public static long new_MultiEnroller() { return put(new Rec(true)); }
  public static long new_MultiAuthenticator() { return put(new Rec(false)); }
  public static long MultiEnroller_SWIGUpcast(long p) { return p; }
  public static long MultiAuthenticator_SWIGUpcast(long p) { return p; }
  public static long MultiRecognizer_SWIGUpcast(long p) { return p; }
  public static long FaceRecognizerState_SWIGUpcast(long p) { return p; }
  public static long VoiceRecognizerState_SWIGUpcast(long p) { return p; }
  public static void delete_MultiEnroller(long p) { drop(p); }
  public static void delete_MultiAuthenticator(long p) { drop(p); }
  public static void delete_MultiRecognizer(long p) { drop(p); }
  public static void delete_Recognizer(long p) { drop(p); }
  public static void delete_FaceRecognizerState(long p) { }
  public static void delete_VoiceRecognizerState(long p) { }
  public static void delete_RecognizerState(long p) { }
  public static void delete_FaceLivenessChallengeState(long p) { }

  public static void MultiRecognizer_start(long self, MultiRecognizer j) { start(rec(self)); }
  public static void Recognizer_start(long self, Recognizer j) { start(rec(self)); }
  public static void MultiEnroller_start(long self, MultiEnroller j) { start(rec(self)); }
  static void start(Rec r) {
    if (r.models.isEmpty()) throw new IllegalStateException("no model loaded");
    r.started = true;
    r.result = new Result();
  }
  public static void MultiRecognizer_stop(long self, MultiRecognizer j) { rec(self).started = false; }
  public static void Recognizer_stop(long self, Recognizer j) { rec(self).started = false; }
  public static void MultiEnroller_stop(long self, MultiEnroller j) { rec(self).started = false; }
  public static void MultiAuthenticator_stop(long self, MultiAuthenticator j) { rec(self).started = false; }
  public static boolean MultiRecognizer_isStarted(long self, MultiRecognizer j) { return rec(self).started; }
  public static boolean Recognizer_isStarted(long self, Recognizer j) { return rec(self).started; }
  /** Loads the models named by srns and, when there is one, the enrollment of their users. */
  static void load(long self, String[] srns, byte[] enrollment) {
    loadModels(rec(self), srns);
    if (enrollment.length > 0) parse(enrollment, null, rec(self).users);
  }
  static void load(long self, String[] srns, String enrollmentFile) {
    try {
      load(self, srns, enrollmentFile.isEmpty() ? new byte[0] : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(enrollmentFile)));
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot read " + enrollmentFile, e);
    }
  }
  public static void MultiRecognizer_load__SWIG_1(long self, MultiRecognizer j, String[] srns, byte[] data) { load(self, srns, data); }
  public static void MultiRecognizer_load__SWIG_0(long self, MultiRecognizer j, String[] srns, String location) { load(self, srns, location); }
  public static void MultiEnroller_load__SWIG_1(long self, MultiEnroller j, String[] srns, byte[] data) { load(self, srns, data); }
  public static void MultiEnroller_load__SWIG_2(long self, MultiEnroller j, String[] srns, String file) { load(self, srns, file); }
  public static void MultiAuthenticator_load__SWIG_1(long self, MultiAuthenticator j, String[] srns, byte[] data) { load(self, srns, data); }
  public static void MultiAuthenticator_load__SWIG_2(long self, MultiAuthenticator j, String[] srns, String file) { load(self, srns, file); }
  public static void MultiRecognizer_loadEnrollment__SWIG_3(long self, MultiRecognizer j, byte[] data) { parse(data, null, rec(self).users); }
  public static void MultiRecognizer_loadEnrollment__SWIG_2(long self, MultiRecognizer j, byte[] data, boolean exact) { parse(data, null, rec(self).users); }
  public static int MultiRecognizer_getModes(long self, MultiRecognizer j) { return rec(self).modes; }
  public static boolean MultiRecognizer_usesMode(long self, MultiRecognizer j, int mode) { return (rec(self).modes & mode) != 0; }
  public static long MultiRecognizer_getFaceRecognizerState(long self, MultiRecognizer j) { return rec(self).faceHandle; }
  public static long MultiRecognizer_getVoiceRecognizerState(long self, MultiRecognizer j) { return rec(self).voiceHandle; }
  public static void MultiRecognizer_setLogPath(long self, MultiRecognizer j, String p) { rec(self).logPath = p; }
  public static String MultiRecognizer_getLogPath(long self, MultiRecognizer j) { return rec(self).logPath; }
  public static void MultiRecognizer_setAuthStatePath(long self, MultiRecognizer j, String p) { rec(self).authStatePath = p; }
  public static String MultiRecognizer_getAuthStatePath(long self, MultiRecognizer j) { return rec(self).authStatePath; }
  public static String[] MultiRecognizer_getEnrollmentModelTypes__SWIG_1(long self, MultiRecognizer j, byte[] d) { return new String[] {parse(d, null, null)[0]}; }
  public static String[] MultiRecognizer_getEnrollmentModelVersions__SWIG_1(long self, MultiRecognizer j, byte[] d) { return new String[] {parse(d, null, null)[1]}; }
  public static int MultiRecognizer_canLoad__SWIG_1(long self, MultiRecognizer j, String[] srns, byte[] d) { return canLoad(rec(self), d); }
  public static String[] MultiRecognizer_getUsers(long self, MultiRecognizer j) { return rec(self).users.keySet().toArray(new String[0]); }
  public static String MultiRecognizer_getUserProperty(long self, MultiRecognizer j, String user, String name) {
    Map<String, String> p = rec(self).props.get(user);
    return p == null || p.get(name) == null ? "" : p.get(name);
  }
  public static String[] MultiRecognizer_getLoadedModelTypes(long self, MultiRecognizer j) { return rec(self).models.toArray(new String[0]); }
  public static String[] MultiRecognizer_getLoadedModelVersions(long self, MultiRecognizer j) {
    String[] v = new String[rec(self).models.size()];
    Arrays.fill(v, MODEL_VERSION);
    return v;
  }
  public static void MultiRecognizer_setUseHardwareAcceleration__SWIG_1(long self, MultiRecognizer j, boolean on) { rec(self).hw = on; }
  public static boolean MultiRecognizer_getUseHardwareAcceleration(long self, MultiRecognizer j) { return rec(self).hw; }

  public static void MultiEnroller_setCurrUser(long self, MultiEnroller j, String user) { rec(self).curr = user; }
  public static String MultiEnroller_getCurrUser(long self, MultiEnroller j) { return rec(self).curr; }
  public static boolean MultiEnroller_isEnrollmentDone(long self, MultiEnroller j) {
    Rec r = rec(self);
    List<float[]> t = r.users.get(r.curr);
    boolean face = (r.modes & 2) == 0 || (t != null && t.size() >= r.maxTemplates);
    boolean voice = (r.modes & 1) == 0 || r.voice.good >= r.maxTemplates;
    return face && voice;
  }
  public static byte[] MultiEnroller_getEnrollment(long self, MultiEnroller j) { return serialize(rec(self)); }
  public static byte[] MultiEnroller_getMedia(long self, MultiEnroller j) { return serialize(rec(self)); }
  public static byte[] MultiEnroller_regenerate__SWIG_3(long self, MultiEnroller j, String[] users, byte[] enrollment, byte[] media) {
    Rec r = rec(self);
    parse(media, users, r.users);
    return serialize(r);
  }
  public static void MultiEnroller_unEnrollUser(long self, MultiEnroller j, String user) { rec(self).users.remove(user); }
  public static void MultiEnroller_setUserProperty(long self, MultiEnroller j, String user, String name, String value) {
    rec(self).props.computeIfAbsent(user, k -> new HashMap<>()).put(name, value);
  }
  public static void MultiEnroller_setMaxTemplates(long self, MultiEnroller j, int mode, long n) { rec(self).maxTemplates = n; rec(self).face.maxEnrollments = (int) n; }
  public static long MultiEnroller_getMaxTemplates(long self, MultiEnroller j, int mode) { return rec(self).maxTemplates; }
  public static void MultiEnroller_setSecurityLevel(long self, MultiEnroller j, int level) { rec(self).level = level; }

  public static boolean MultiAuthenticator_hasAuthenticationResult(long self, MultiAuthenticator j) { return rec(self).started || !rec(self).result.user.isEmpty(); }
  public static long MultiAuthenticator_getAuthenticationResult(long self, MultiAuthenticator j) { return put(rec(self).result); }
  public static void MultiAuthenticator_setSecurityLevel__SWIG_0(long self, MultiAuthenticator j, int level) { rec(self).level = level; }
  public static void MultiAuthenticator_setCombinationMethod(long self, MultiAuthenticator j, int m) { rec(self).combination = m; }
  public static int MultiAuthenticator_getCombinationMethod(long self, MultiAuthenticator j) { return rec(self).combination; }
  public static String AuthenticationResult_getUser(long self, AuthenticationResult j) { return ((Result) get(self)).user; }
  public static float AuthenticationResult_getScore(long self, AuthenticationResult j, int mode) { return ((Result) get(self)).score; }
  public static boolean AuthenticationResult_getIsAuthentic(long self, AuthenticationResult j, int mode) { return ((Result) get(self)).valid; }
  public static float AuthenticationResult_getMinModeScore(long self, AuthenticationResult j) { return ((Result) get(self)).score; }
  public static boolean AuthenticationResult_getAllModesValid(long self, AuthenticationResult j) { return ((Result) get(self)).valid; }
  public static int[] AuthenticationResult_getModes(long self, AuthenticationResult j) { return new int[] {2}; }
  public static String AuthenticationResult_toString(long self, AuthenticationResult j) { Result r = get(self); return "user=" + r.user + " score=" + r.score; }
  public static void delete_AuthenticationResult(long p) { drop(p); }

  static Face face(long h) { return get(h); }
  public static long FaceRecognizerState_getNumEnrollments(long self, FaceRecognizerState j) {
    for (Object o : HANDLES.values()) {
      if (o instanceof Rec && ((Rec) o).face == face(self)) {
        List<float[]> t = ((Rec) o).users.get(((Rec) o).curr);
        return t == null ? 0 : t.size();
      }
    }
    return 0;
  }
  public static int RecognizerState_getMaxEnrollments(long self, RecognizerState j) { Object o = get(self); return o instanceof Face ? ((Face) o).maxEnrollments : 0; }
  public static boolean FaceRecognizerState_isDone(long self, FaceRecognizerState j) { return FaceRecognizerState_getNumEnrollments(self, j) >= face(self).maxEnrollments; }
  public static void FaceRecognizerState_setLivenessType__SWIG_0(long self, FaceRecognizerState j, int type, int level) { face(self).livenessType = type; face(self).livenessLevel = level; }
  public static void FaceRecognizerState_setLivenessType__SWIG_1(long self, FaceRecognizerState j, int type) { face(self).livenessType = type; }
  public static int FaceRecognizerState_getLivenessType(long self, FaceRecognizerState j) { return face(self).livenessType; }
  public static int FaceRecognizerState_getLivenessSecurityLevel(long self, FaceRecognizerState j) { return face(self).livenessLevel; }
  public static int FaceRecognizerState_getLivenessResult(long self, FaceRecognizerState j) { return face(self).liveness; }
  public static int FaceRecognizerState_getSessionLivenessResult(long self, FaceRecognizerState j) { return face(self).sessionLiveness; }
  public static void FaceRecognizerState_resetLivenessState(long self, FaceRecognizerState j) { Face f = face(self); f.liveness = 2; f.tracked = 0; f.motionSum = 0; }
  public static long FaceRecognizerState_getFaceLivenessChallengeState(long self, FaceRecognizerState j) { return face(self).challengeHandle; }
  public static void FaceRecognizerState_setUseEyesOpen(long self, FaceRecognizerState j, boolean on) { face(self).eyesOpen = on; }
  public static boolean FaceRecognizerState_getUseEyesOpen(long self, FaceRecognizerState j) { return face(self).eyesOpen; }
  public static void FaceRecognizerState_setEyesOpenSecurityLevel(long self, FaceRecognizerState j, int level) { face(self).eyesLevel = level; }
  public static int FaceRecognizerState_getEyesOpenSecurityLevel(long self, FaceRecognizerState j) { return face(self).eyesLevel; }
  public static void FaceRecognizerState_setTrackMinFrames(long self, FaceRecognizerState j, int n) { face(self).trackMinFrames = n; }
  public static int FaceRecognizerState_getTrackMinFrames(long self, FaceRecognizerState j) { return face(self).trackMinFrames; }
  public static int FaceRecognizerState_getFaceStatus(long self, FaceRecognizerState j) { return face(self).faceStatus; }
  public static int FaceRecognizerState_getLightStatus(long self, FaceRecognizerState j) { return face(self).lightStatus; }
  public static float FaceRecognizerState_getBrightness(long self, FaceRecognizerState j) { return face(self).brightness; }
  static final String[] STATUS = {"UNKNOWN", "OK", "POOR", "NONE"};
  public static String FaceRecognizerState_getFaceStatusString__SWIG_0(long self, FaceRecognizerState j) { return STATUS[face(self).faceStatus]; }
  public static String FaceRecognizerState_getFaceStatusString__SWIG_1(int s) { return STATUS[s]; }
  public static String FaceRecognizerState_getLightStatusString__SWIG_0(long self, FaceRecognizerState j) { return STATUS[face(self).lightStatus]; }
  public static String FaceRecognizerState_getLightStatusString__SWIG_1(int s) { return STATUS[s]; }
  public static boolean FaceRecognizerState_isOffCenter(long self, FaceRecognizerState j) { return face(self).offCenter; }
  public static boolean FaceRecognizerState_isLowLight(long self, FaceRecognizerState j) { return face(self).lowLight; }
  public static boolean FaceRecognizerState_isTooClose(long self, FaceRecognizerState j) { return face(self).tooClose; }
  public static boolean FaceRecognizerState_isTooFar(long self, FaceRecognizerState j) { return face(self).tooFar; }
  public static boolean FaceRecognizerState_isShaky(long self, FaceRecognizerState j) { return face(self).shaky; }

  static Challenge chal(long h) { return get(h); }
  static final String[] CH_STATUS = {"STOPPED", "RUNNING", "FAILED", "SUCCESS"};
  static final String[] CH_TARGET = {"NONE", "CENTER", "UP", "DOWN", "RIGHT", "LEFT"};
  static final String[] CH_FAILURE = {"NONE", "TIMEOUT", "LOST_FACE", "WRONG_TARGET"};
  public static int FaceLivenessChallengeState_getChallengeStatus(long self, FaceLivenessChallengeState j) { return chal(self).status; }
  public static int FaceLivenessChallengeState_getChallengeTarget(long self, FaceLivenessChallengeState j) { return chal(self).target; }
  public static int FaceLivenessChallengeState_getChallengeFeedback(long self, FaceLivenessChallengeState j) { return chal(self).feedback; }
  public static int FaceLivenessChallengeState_getChallengeFailureStatus(long self, FaceLivenessChallengeState j) { return chal(self).failure; }
  public static String FaceLivenessChallengeState_getChallengeStatusString__SWIG_0(long self, FaceLivenessChallengeState j) { return CH_STATUS[chal(self).status]; }
  public static String FaceLivenessChallengeState_getChallengeTargetString__SWIG_0(long self, FaceLivenessChallengeState j) { return CH_TARGET[chal(self).target]; }
  public static String FaceLivenessChallengeState_getChallengeFeedbackString__SWIG_0(long self, FaceLivenessChallengeState j) { return CH_TARGET[chal(self).feedback]; }
  public static String FaceLivenessChallengeState_getChallengeFailureStatusString__SWIG_0(long self, FaceLivenessChallengeState j) { return CH_FAILURE[chal(self).failure]; }
  public static void FaceLivenessChallengeState_setTargetTimeSeconds(long self, FaceLivenessChallengeState j, float s) { chal(self).targetTime = s; }
  public static float FaceLivenessChallengeState_getTargetTimeSeconds(long self, FaceLivenessChallengeState j) { return chal(self).targetTime; }
  public static void FaceLivenessChallengeState_setNumberChallengeTargets(long self, FaceLivenessChallengeState j, long n) { chal(self).targets = n; }
  public static long FaceLivenessChallengeState_getNumberChallengeTargets(long self, FaceLivenessChallengeState j) { return chal(self).targets; }

  static Voice voice(long h) { return get(h); }
  public static float VoiceRecognizerState_getEnergy(long self, VoiceRecognizerState j) { return voice(self).energy; }
  public static int VoiceRecognizerState_getNoiseStatus(long self, VoiceRecognizerState j) { return voice(self).noise; }
  public static long VoiceRecognizerState_getNumGoodEndpoints(long self, VoiceRecognizerState j) { return voice(self).good; }
  public static long VoiceRecognizerState_getNumEndpoints(long self, VoiceRecognizerState j) { return voice(self).endpoints; }
  public static String VoiceRecognizerState_getNoiseStatusString__SWIG_0(long self, VoiceRecognizerState j) { return STATUS[voice(self).noise]; }
  public static void VoiceRecognizerState_setExpectBatchAudio(long self, VoiceRecognizerState j, boolean b) { voice(self).batch = b; }

  // ---- containers and descriptors ----
  public static long new_ImageDescriptor__SWIG_1(int rows, int cols, int orientation, boolean mirror, int type) {
    ImgDesc d = new ImgDesc();
    d.rows = rows; d.cols = cols; d.orientation = orientation; d.mirror = mirror; d.type = type;
    return put(d);
  }
  public static long new_ImageDescriptor__SWIG_4(int rows, int cols) { return new_ImageDescriptor__SWIG_1(rows, cols, 0, false, 11); }
  public static long ImageDescriptor_SWIGSmartPtrUpcast(long p) { return put(get(p)); }
  public static long AudioDescriptor_SWIGSmartPtrUpcast(long p) { return put(get(p)); }
  public static long ImageContainer_SWIGSmartPtrUpcast(long p) { return put(get(p)); }
  public static long AudioContainer_SWIGSmartPtrUpcast(long p) { return put(get(p)); }
  public static void delete_ImageDescriptor(long p) { drop(p); }
  public static void delete_AudioDescriptor(long p) { drop(p); }
  public static void delete_DataDescriptor(long p) { drop(p); }
  public static void delete_ImageContainer(long p) { drop(p); }
  public static void delete_AudioContainer(long p) { drop(p); }
  public static void delete_DataContainer(long p) { drop(p); }
  static ImgDesc img(long h) { return get(h); }
  public static int ImageDescriptor_getRows(long self, ImageDescriptor j) { return img(self).rows; }
  public static int ImageDescriptor_getCols(long self, ImageDescriptor j) { return img(self).cols; }
  public static int ImageDescriptor_getOrientation(long self, ImageDescriptor j) { return img(self).orientation; }
  public static boolean ImageDescriptor_getMirror(long self, ImageDescriptor j) { return img(self).mirror; }
  public static int ImageDescriptor_getType(long self, ImageDescriptor j) { return img(self).type; }
  public static long new_AudioDescriptor__SWIG_1(int rate, long sampleSize, int channels) {
    AudDesc d = new AudDesc();
    d.rate = rate; d.sampleSize = sampleSize; d.channels = channels;
    return put(d);
  }
  public static int AudioDescriptor_getSampleRate(long self, AudioDescriptor j) { return ((AudDesc) get(self)).rate; }
  public static int AudioDescriptor_getNumChannels(long self, AudioDescriptor j) { return ((AudDesc) get(self)).channels; }
  public static long AudioDescriptor_getSampleSize(long self, AudioDescriptor j) { return ((AudDesc) get(self)).sampleSize; }

  static long container(long ts, byte[] data, long descPtr, int length) {
    if (data == null || length > data.length) throw new IllegalArgumentException("no data");
    Cont c = new Cont();
    c.ts = ts; c.data = Arrays.copyOf(data, length); c.desc = get(descPtr);
    return put(c);
  }
  public static long makeImageContainer__SWIG_1(long ts, byte[] data, long descPtr, ImageDescriptor desc) {
    ImgDesc d = get(descPtr);
    int need = d.rows * d.cols;
    if (data == null || data.length < need) throw new IllegalArgumentException("frame smaller than " + d.cols + "x" + d.rows);
    return container(ts, data, descPtr, data.length);
  }
  public static long makeAudioContainer(long ts, byte[] data, long descPtr, AudioDescriptor desc) { return container(ts, data, descPtr, data.length); }
  static Cont cont(long h) { return get(h); }
  public static byte[] DataContainer_getData(long self, DataContainer j) { return cont(self).data; }
  public static long DataContainer_getDataSize(long self, DataContainer j) { return cont(self).data.length; }
  public static long DataContainer_getTimestampMS(long self, DataContainer j) { return cont(self).ts; }
  public static long DataContainer_getDataDescriptor(long self, DataContainer j) { return put(cont(self).desc); }
  public static long ImageContainer_getImageDescriptor(long self, ImageContainer j) { return put(cont(self).desc); }
  public static long AudioContainer_getAudioDescriptor(long self, AudioContainer j) { return put(cont(self).desc); }

  // ---- module ----
  /** No native library is loaded, so there is no SDK version or expiry to report: both stay unknown. */
  public static String getSmmaVersion() { return ""; }
  public static String getSmmamVersion() { return ""; }
  public static String getSmmaCopyright() { return ""; }
  public static void overrideTempDir(String dir) { tempDir = dir; }
  public static void saveAssetManager(AssetManager assets) { assetManager = assets; }
  static String tempDir;
  static AssetManager assetManager;
  static final String[] MODES = {"NONE", "VOICE", "FACE", "FACE_VOICE"};
  public static String modeToString(int mode) { return mode >= 0 && mode < MODES.length ? MODES[mode] : "UNKNOWN"; }
  public static int modeFromString(String s) { return Arrays.asList(MODES).indexOf(s); }
  public static boolean isSingleMode(int mode) { return mode == 1 || mode == 2; }

  // ---- natives the app does not reach ----
  public static String AVDataStore_getMediaPropertyFile(long self, AVDataStore jself, String a0) {
    throw new UnsupportedOperationException("AVDataStore_getMediaPropertyFile: not in the engine stand-in");
  }
  public static String AVDataStore_getPath(long self, AVDataStore jself) {
    throw new UnsupportedOperationException("AVDataStore_getPath: not in the engine stand-in");
  }
  public static String AVDataStore_getRandomSession__SWIG_0(long self, AVDataStore jself, String a0, String a1) {
    throw new UnsupportedOperationException("AVDataStore_getRandomSession__SWIG_0: not in the engine stand-in");
  }
  public static String AVDataStore_getRandomSession__SWIG_1(long self, AVDataStore jself, String a0) {
    throw new UnsupportedOperationException("AVDataStore_getRandomSession__SWIG_1: not in the engine stand-in");
  }
  public static String AVDataStore_getRandomUser__SWIG_0(long self, AVDataStore jself, String a0) {
    throw new UnsupportedOperationException("AVDataStore_getRandomUser__SWIG_0: not in the engine stand-in");
  }
  public static String AVDataStore_getRandomUser__SWIG_1(long self, AVDataStore jself) {
    throw new UnsupportedOperationException("AVDataStore_getRandomUser__SWIG_1: not in the engine stand-in");
  }
  public static String[] AVDataStore_getSessionAudio(long self, AVDataStore jself, String a0, String a1) {
    throw new UnsupportedOperationException("AVDataStore_getSessionAudio: not in the engine stand-in");
  }
  public static String[] AVDataStore_getSessionImages(long self, AVDataStore jself, String a0, String a1) {
    throw new UnsupportedOperationException("AVDataStore_getSessionImages: not in the engine stand-in");
  }
  public static String AVDataStore_getSessionPath(long self, AVDataStore jself, String a0, String a1) {
    throw new UnsupportedOperationException("AVDataStore_getSessionPath: not in the engine stand-in");
  }
  public static String[] AVDataStore_getSessions(long self, AVDataStore jself, String a0) {
    throw new UnsupportedOperationException("AVDataStore_getSessions: not in the engine stand-in");
  }
  public static String[] AVDataStore_getUsers(long self, AVDataStore jself) {
    throw new UnsupportedOperationException("AVDataStore_getUsers: not in the engine stand-in");
  }
  public static void AVDataStore_loadUserSessions(long self, AVDataStore jself, String a0) {
    throw new UnsupportedOperationException("AVDataStore_loadUserSessions: not in the engine stand-in");
  }
  public static String AVDataStore_readMediaProperty(long self, AVDataStore jself, String a0, String a1) {
    throw new UnsupportedOperationException("AVDataStore_readMediaProperty: not in the engine stand-in");
  }
  public static boolean AVDataStore_validSession(long self, AVDataStore jself, String a0, String a1) {
    throw new UnsupportedOperationException("AVDataStore_validSession: not in the engine stand-in");
  }
  public static boolean AVDataStore_validUser(long self, AVDataStore jself, String a0) {
    throw new UnsupportedOperationException("AVDataStore_validUser: not in the engine stand-in");
  }
  public static void AVDataStore_writeMediaProperty(long self, AVDataStore jself, String a0, String a1, String a2) {
    throw new UnsupportedOperationException("AVDataStore_writeMediaProperty: not in the engine stand-in");
  }
  public static void delete_AVDataStore(long a0) {
    throw new UnsupportedOperationException("delete_AVDataStore: not in the engine stand-in");
  }
  public static long new_AVDataStore__SWIG_0(String a0, String a1) {
    throw new UnsupportedOperationException("new_AVDataStore__SWIG_0: not in the engine stand-in");
  }
  public static long new_AVDataStore__SWIG_1(String a0) {
    throw new UnsupportedOperationException("new_AVDataStore__SWIG_1: not in the engine stand-in");
  }
  public static byte[] AdaptationData_getMedia(long self, AdaptationData jself, int a0) {
    throw new UnsupportedOperationException("AdaptationData_getMedia: not in the engine stand-in");
  }
  public static int AdaptationData_getModes(long self, AdaptationData jself) {
    throw new UnsupportedOperationException("AdaptationData_getModes: not in the engine stand-in");
  }
  public static void delete_AdaptationData(long a0) {
    throw new UnsupportedOperationException("delete_AdaptationData: not in the engine stand-in");
  }
  public static long AudioContainer_copy__SWIG_0(long self, AudioContainer jself, long a0) {
    throw new UnsupportedOperationException("AudioContainer_copy__SWIG_0: not in the engine stand-in");
  }
  public static long AudioContainer_copy__SWIG_1(long self, AudioContainer jself) {
    throw new UnsupportedOperationException("AudioContainer_copy__SWIG_1: not in the engine stand-in");
  }
  public static long AudioContainer_getLengthInMS(long self, AudioContainer jself) {
    throw new UnsupportedOperationException("AudioContainer_getLengthInMS: not in the engine stand-in");
  }
  public static boolean AudioDescriptor_isInitialized(long self, AudioDescriptor jself) {
    throw new UnsupportedOperationException("AudioDescriptor_isInitialized: not in the engine stand-in");
  }
  public static long AudioDescriptor_millisecondsToOffset(long self, AudioDescriptor jself, long a0) {
    throw new UnsupportedOperationException("AudioDescriptor_millisecondsToOffset: not in the engine stand-in");
  }
  public static long AudioDescriptor_offsetToMilliseconds(long self, AudioDescriptor jself, long a0) {
    throw new UnsupportedOperationException("AudioDescriptor_offsetToMilliseconds: not in the engine stand-in");
  }
  public static void AudioDescriptor_setNumChannels(long self, AudioDescriptor jself, int a0) {
    throw new UnsupportedOperationException("AudioDescriptor_setNumChannels: not in the engine stand-in");
  }
  public static void AudioDescriptor_setSampleRate(long self, AudioDescriptor jself, int a0) {
    throw new UnsupportedOperationException("AudioDescriptor_setSampleRate: not in the engine stand-in");
  }
  public static void AudioDescriptor_setSampleSize(long self, AudioDescriptor jself, long a0) {
    throw new UnsupportedOperationException("AudioDescriptor_setSampleSize: not in the engine stand-in");
  }
  public static long new_AudioDescriptor__SWIG_0() {
    throw new UnsupportedOperationException("new_AudioDescriptor__SWIG_0: not in the engine stand-in");
  }
  public static long new_AudioDescriptor__SWIG_2(long a0, AudioDescriptor a1) {
    throw new UnsupportedOperationException("new_AudioDescriptor__SWIG_2: not in the engine stand-in");
  }
  public static boolean AuthenticationResult_getIsValidForRequireAll(long self, AuthenticationResult jself, int a0) {
    throw new UnsupportedOperationException("AuthenticationResult_getIsValidForRequireAll: not in the engine stand-in");
  }
  public static long DataContainer_getSourceMetadata(long self, DataContainer jself) {
    throw new UnsupportedOperationException("DataContainer_getSourceMetadata: not in the engine stand-in");
  }
  public static long new_DataDescriptor__SWIG_0() {
    throw new UnsupportedOperationException("new_DataDescriptor__SWIG_0: not in the engine stand-in");
  }
  public static long new_DataDescriptor__SWIG_1(long a0, DataDescriptor a1) {
    throw new UnsupportedOperationException("new_DataDescriptor__SWIG_1: not in the engine stand-in");
  }
  public static String FaceLivenessChallengeState_getChallengeFailureStatusString__SWIG_1(int a0) {
    throw new UnsupportedOperationException("FaceLivenessChallengeState_getChallengeFailureStatusString__SWIG_1: not in the engine stand-in");
  }
  public static String FaceLivenessChallengeState_getChallengeFeedbackString__SWIG_1(int a0) {
    throw new UnsupportedOperationException("FaceLivenessChallengeState_getChallengeFeedbackString__SWIG_1: not in the engine stand-in");
  }
  public static String FaceLivenessChallengeState_getChallengeStatusString__SWIG_1(int a0) {
    throw new UnsupportedOperationException("FaceLivenessChallengeState_getChallengeStatusString__SWIG_1: not in the engine stand-in");
  }
  public static String FaceLivenessChallengeState_getChallengeTargetString__SWIG_1(int a0) {
    throw new UnsupportedOperationException("FaceLivenessChallengeState_getChallengeTargetString__SWIG_1: not in the engine stand-in");
  }
  public static float FaceLivenessChallengeState_getStartDelaySeconds(long self, FaceLivenessChallengeState jself) {
    throw new UnsupportedOperationException("FaceLivenessChallengeState_getStartDelaySeconds: not in the engine stand-in");
  }
  public static void FaceLivenessChallengeState_setStartDelaySeconds(long self, FaceLivenessChallengeState jself, float a0) {
    throw new UnsupportedOperationException("FaceLivenessChallengeState_setStartDelaySeconds: not in the engine stand-in");
  }
  public static void FaceRecognizerState_alternativeAuth(long self, FaceRecognizerState jself) {
    throw new UnsupportedOperationException("FaceRecognizerState_alternativeAuth: not in the engine stand-in");
  }
  public static boolean FaceRecognizerState_getFaceEnrollFiltering(long self, FaceRecognizerState jself) {
    throw new UnsupportedOperationException("FaceRecognizerState_getFaceEnrollFiltering: not in the engine stand-in");
  }
  public static boolean FaceRecognizerState_getFaceQualityCheck(long self, FaceRecognizerState jself) {
    throw new UnsupportedOperationException("FaceRecognizerState_getFaceQualityCheck: not in the engine stand-in");
  }
  public static int FaceRecognizerState_getInitialSkipFrames(long self, FaceRecognizerState jself) {
    throw new UnsupportedOperationException("FaceRecognizerState_getInitialSkipFrames: not in the engine stand-in");
  }
  public static int[] FaceRecognizerState_getSupportedLivenessSecurityLevels(long self, FaceRecognizerState jself, int a0) {
    throw new UnsupportedOperationException("FaceRecognizerState_getSupportedLivenessSecurityLevels: not in the engine stand-in");
  }
  public static void FaceRecognizerState_setFaceEnrollFiltering(long self, FaceRecognizerState jself, boolean a0) {
    throw new UnsupportedOperationException("FaceRecognizerState_setFaceEnrollFiltering: not in the engine stand-in");
  }
  public static void FaceRecognizerState_setFaceQualityCheck(long self, FaceRecognizerState jself, boolean a0) {
    throw new UnsupportedOperationException("FaceRecognizerState_setFaceQualityCheck: not in the engine stand-in");
  }
  public static void FaceRecognizerState_setInitialSkipFrames(long self, FaceRecognizerState jself, int a0) {
    throw new UnsupportedOperationException("FaceRecognizerState_setInitialSkipFrames: not in the engine stand-in");
  }
  public static long ImageContainer_copy__SWIG_0(long self, ImageContainer jself, long a0) {
    throw new UnsupportedOperationException("ImageContainer_copy__SWIG_0: not in the engine stand-in");
  }
  public static long ImageContainer_copy__SWIG_1(long self, ImageContainer jself) {
    throw new UnsupportedOperationException("ImageContainer_copy__SWIG_1: not in the engine stand-in");
  }
  public static void ImageDescriptor_setCols(long self, ImageDescriptor jself, int a0) {
    throw new UnsupportedOperationException("ImageDescriptor_setCols: not in the engine stand-in");
  }
  public static void ImageDescriptor_setImageType(long self, ImageDescriptor jself, int a0) {
    throw new UnsupportedOperationException("ImageDescriptor_setImageType: not in the engine stand-in");
  }
  public static void ImageDescriptor_setMirror(long self, ImageDescriptor jself, boolean a0) {
    throw new UnsupportedOperationException("ImageDescriptor_setMirror: not in the engine stand-in");
  }
  public static void ImageDescriptor_setOrientation(long self, ImageDescriptor jself, int a0) {
    throw new UnsupportedOperationException("ImageDescriptor_setOrientation: not in the engine stand-in");
  }
  public static void ImageDescriptor_setRows(long self, ImageDescriptor jself, int a0) {
    throw new UnsupportedOperationException("ImageDescriptor_setRows: not in the engine stand-in");
  }
  public static long new_ImageDescriptor__SWIG_0() {
    throw new UnsupportedOperationException("new_ImageDescriptor__SWIG_0: not in the engine stand-in");
  }
  public static long new_ImageDescriptor__SWIG_2(int a0, int a1, int a2, boolean a3) {
    throw new UnsupportedOperationException("new_ImageDescriptor__SWIG_2: not in the engine stand-in");
  }
  public static long new_ImageDescriptor__SWIG_3(int a0, int a1, int a2) {
    throw new UnsupportedOperationException("new_ImageDescriptor__SWIG_3: not in the engine stand-in");
  }
  public static long new_ImageDescriptor__SWIG_5(long a0, ImageDescriptor a1) {
    throw new UnsupportedOperationException("new_ImageDescriptor__SWIG_5: not in the engine stand-in");
  }
  public static boolean ImageSequence_hasNext(long self, ImageSequence jself) {
    throw new UnsupportedOperationException("ImageSequence_hasNext: not in the engine stand-in");
  }
  public static long ImageSequence_next(long self, ImageSequence jself) {
    throw new UnsupportedOperationException("ImageSequence_next: not in the engine stand-in");
  }
  public static long ImageSequence_peek(long self, ImageSequence jself) {
    throw new UnsupportedOperationException("ImageSequence_peek: not in the engine stand-in");
  }
  public static void delete_ImageSequence(long a0) {
    throw new UnsupportedOperationException("delete_ImageSequence: not in the engine stand-in");
  }
  public static void ImageUtils_makeCenterGradientImage__SWIG_0(long a0, long a1, int a2, int a3, String a4) {
    throw new UnsupportedOperationException("ImageUtils_makeCenterGradientImage__SWIG_0: not in the engine stand-in");
  }
  public static long ImageUtils_makeCenterGradientImage__SWIG_1(long a0, long a1, int a2, int a3) {
    throw new UnsupportedOperationException("ImageUtils_makeCenterGradientImage__SWIG_1: not in the engine stand-in");
  }
  public static void delete_ImageUtils(long a0) {
    throw new UnsupportedOperationException("delete_ImageUtils: not in the engine stand-in");
  }
  public static long MultiAuthenticator_getAdaptationData(long self, MultiAuthenticator jself) {
    throw new UnsupportedOperationException("MultiAuthenticator_getAdaptationData: not in the engine stand-in");
  }
  public static float MultiAuthenticator_getSecurityFAR(long self, MultiAuthenticator jself, int a0) {
    throw new UnsupportedOperationException("MultiAuthenticator_getSecurityFAR: not in the engine stand-in");
  }
  public static float MultiAuthenticator_getSecurityFRR(long self, MultiAuthenticator jself, int a0) {
    throw new UnsupportedOperationException("MultiAuthenticator_getSecurityFRR: not in the engine stand-in");
  }
  public static void MultiAuthenticator_load__SWIG_0(long self, MultiAuthenticator jself, String[] a0, long a1) {
    throw new UnsupportedOperationException("MultiAuthenticator_load__SWIG_0: not in the engine stand-in");
  }
  public static void MultiAuthenticator_setSecurityFAR(long self, MultiAuthenticator jself, int a0, float a1) {
    throw new UnsupportedOperationException("MultiAuthenticator_setSecurityFAR: not in the engine stand-in");
  }
  public static void MultiAuthenticator_setSecurityFRR(long self, MultiAuthenticator jself, int a0, float a1) {
    throw new UnsupportedOperationException("MultiAuthenticator_setSecurityFRR: not in the engine stand-in");
  }
  public static void MultiAuthenticator_setSecurityLevel__SWIG_1(long self, MultiAuthenticator jself, int a0, int a1) {
    throw new UnsupportedOperationException("MultiAuthenticator_setSecurityLevel__SWIG_1: not in the engine stand-in");
  }
  public static void MultiEnroller_adapt(long self, MultiEnroller jself, int a0, String a1, long a2, AdaptationData a3) {
    throw new UnsupportedOperationException("MultiEnroller_adapt: not in the engine stand-in");
  }
  public static boolean MultiEnroller_canAdapt(long self, MultiEnroller jself, int a0, String a1, long a2, AdaptationData a3) {
    throw new UnsupportedOperationException("MultiEnroller_canAdapt: not in the engine stand-in");
  }
  public static void MultiEnroller_deleteEnrollmentFile(long self, MultiEnroller jself, int a0, String a1, String a2) {
    throw new UnsupportedOperationException("MultiEnroller_deleteEnrollmentFile: not in the engine stand-in");
  }
  public static byte[] MultiEnroller_getEnrollmentFile(long self, MultiEnroller jself, int a0, String a1, String a2) {
    throw new UnsupportedOperationException("MultiEnroller_getEnrollmentFile: not in the engine stand-in");
  }
  public static String[] MultiEnroller_getEnrollmentFilenames(long self, MultiEnroller jself, int a0, String a1) {
    throw new UnsupportedOperationException("MultiEnroller_getEnrollmentFilenames: not in the engine stand-in");
  }
  public static void MultiEnroller_loadMedia__SWIG_0(long self, MultiEnroller jself, String a0) {
    throw new UnsupportedOperationException("MultiEnroller_loadMedia__SWIG_0: not in the engine stand-in");
  }
  public static void MultiEnroller_loadMedia__SWIG_1(long self, MultiEnroller jself, byte[] a0) {
    throw new UnsupportedOperationException("MultiEnroller_loadMedia__SWIG_1: not in the engine stand-in");
  }
  public static void MultiEnroller_load__SWIG_0(long self, MultiEnroller jself, String[] a0, long a1) {
    throw new UnsupportedOperationException("MultiEnroller_load__SWIG_0: not in the engine stand-in");
  }
  public static void MultiEnroller_regenerate__SWIG_0(long self, MultiEnroller jself, String[] a0, String a1, String a2, String a3) {
    throw new UnsupportedOperationException("MultiEnroller_regenerate__SWIG_0: not in the engine stand-in");
  }
  public static void MultiEnroller_regenerate__SWIG_1(long self, MultiEnroller jself, String[] a0, String a1, String a2) {
    throw new UnsupportedOperationException("MultiEnroller_regenerate__SWIG_1: not in the engine stand-in");
  }
  public static byte[] MultiEnroller_regenerate__SWIG_2(long self, MultiEnroller jself, String[] a0, byte[] a1, byte[] a2, String a3) {
    throw new UnsupportedOperationException("MultiEnroller_regenerate__SWIG_2: not in the engine stand-in");
  }
  public static void MultiEnroller_save(long self, MultiEnroller jself, String a0) {
    throw new UnsupportedOperationException("MultiEnroller_save: not in the engine stand-in");
  }
  public static void MultiEnroller_saveMedia(long self, MultiEnroller jself, String a0) {
    throw new UnsupportedOperationException("MultiEnroller_saveMedia: not in the engine stand-in");
  }
  public static void MultiRecognizer_addMetadata(long self, MultiRecognizer jself, String a0, String a1) {
    throw new UnsupportedOperationException("MultiRecognizer_addMetadata: not in the engine stand-in");
  }
  public static int MultiRecognizer_canLoad__SWIG_0(long self, MultiRecognizer jself, String[] a0, String a1) {
    throw new UnsupportedOperationException("MultiRecognizer_canLoad__SWIG_0: not in the engine stand-in");
  }
  public static String[] MultiRecognizer_getEnrollmentModelTypes__SWIG_0(long self, MultiRecognizer jself, String a0) {
    throw new UnsupportedOperationException("MultiRecognizer_getEnrollmentModelTypes__SWIG_0: not in the engine stand-in");
  }
  public static String[] MultiRecognizer_getEnrollmentModelVersions__SWIG_0(long self, MultiRecognizer jself, String a0) {
    throw new UnsupportedOperationException("MultiRecognizer_getEnrollmentModelVersions__SWIG_0: not in the engine stand-in");
  }
  public static long MultiRecognizer_getFeatures(long self, MultiRecognizer jself, int a0) {
    throw new UnsupportedOperationException("MultiRecognizer_getFeatures: not in the engine stand-in");
  }
  public static String MultiRecognizer_getHardwareAccelerationScheme(long self, MultiRecognizer jself) {
    throw new UnsupportedOperationException("MultiRecognizer_getHardwareAccelerationScheme: not in the engine stand-in");
  }
  public static long MultiRecognizer_getPlugins(long self, MultiRecognizer jself) {
    throw new UnsupportedOperationException("MultiRecognizer_getPlugins: not in the engine stand-in");
  }
  public static String MultiRecognizer_getSessionLogPath(long self, MultiRecognizer jself) {
    throw new UnsupportedOperationException("MultiRecognizer_getSessionLogPath: not in the engine stand-in");
  }
  public static String MultiRecognizer_getSessionMetadata(long self, MultiRecognizer jself) {
    throw new UnsupportedOperationException("MultiRecognizer_getSessionMetadata: not in the engine stand-in");
  }
  public static void MultiRecognizer_loadEnrollment__SWIG_0(long self, MultiRecognizer jself, String a0, boolean a1) {
    throw new UnsupportedOperationException("MultiRecognizer_loadEnrollment__SWIG_0: not in the engine stand-in");
  }
  public static void MultiRecognizer_loadEnrollment__SWIG_1(long self, MultiRecognizer jself, String a0) {
    throw new UnsupportedOperationException("MultiRecognizer_loadEnrollment__SWIG_1: not in the engine stand-in");
  }
  public static void MultiRecognizer_setUseHardwareAcceleration__SWIG_0(long self, MultiRecognizer jself, boolean a0, String a1) {
    throw new UnsupportedOperationException("MultiRecognizer_setUseHardwareAcceleration__SWIG_0: not in the engine stand-in");
  }
  public static String SourceMetadata_getTag(long self, SourceMetadata jself) {
    throw new UnsupportedOperationException("SourceMetadata_getTag: not in the engine stand-in");
  }
  public static String SourceMetadata_toString(long self, SourceMetadata jself) {
    throw new UnsupportedOperationException("SourceMetadata_toString: not in the engine stand-in");
  }
  public static void delete_SourceMetadata(long a0) {
    throw new UnsupportedOperationException("delete_SourceMetadata: not in the engine stand-in");
  }
  public static long new_SourceMetadata__SWIG_0(String a0) {
    throw new UnsupportedOperationException("new_SourceMetadata__SWIG_0: not in the engine stand-in");
  }
  public static long new_SourceMetadata__SWIG_1() {
    throw new UnsupportedOperationException("new_SourceMetadata__SWIG_1: not in the engine stand-in");
  }
  public static long TOFContainer_SWIGSmartPtrUpcast(long a0) {
    throw new UnsupportedOperationException("TOFContainer_SWIGSmartPtrUpcast: not in the engine stand-in");
  }
  public static long TOFContainer_getConf(long self, TOFContainer jself) {
    throw new UnsupportedOperationException("TOFContainer_getConf: not in the engine stand-in");
  }
  public static long TOFContainer_getDepth__SWIG_0(long self, TOFContainer jself, float a0) {
    throw new UnsupportedOperationException("TOFContainer_getDepth__SWIG_0: not in the engine stand-in");
  }
  public static long TOFContainer_getDepth__SWIG_1(long self, TOFContainer jself) {
    throw new UnsupportedOperationException("TOFContainer_getDepth__SWIG_1: not in the engine stand-in");
  }
  public static long TOFContainer_getImage(long self, TOFContainer jself, String a0, boolean a1) {
    throw new UnsupportedOperationException("TOFContainer_getImage: not in the engine stand-in");
  }
  public static String[] TOFContainer_getImageNames() {
    throw new UnsupportedOperationException("TOFContainer_getImageNames: not in the engine stand-in");
  }
  public static long TOFContainer_getIr(long self, TOFContainer jself, boolean a0) {
    throw new UnsupportedOperationException("TOFContainer_getIr: not in the engine stand-in");
  }
  public static long TOFContainer_getIr8(long self, TOFContainer jself, boolean a0) {
    throw new UnsupportedOperationException("TOFContainer_getIr8: not in the engine stand-in");
  }
  public static long TOFContainer_getNoise(long self, TOFContainer jself) {
    throw new UnsupportedOperationException("TOFContainer_getNoise: not in the engine stand-in");
  }
  public static long TOFContainer_getPreview(long self, TOFContainer jself) {
    throw new UnsupportedOperationException("TOFContainer_getPreview: not in the engine stand-in");
  }
  public static long TOFContainer_makeTOFContainer(long a0, long a1, ImageContainer a2, long a3, ImageContainer a4, long a5, ImageContainer a6, long a7, ImageContainer a8, long a9) {
    throw new UnsupportedOperationException("TOFContainer_makeTOFContainer: not in the engine stand-in");
  }
  public static void delete_TOFContainer(long a0) {
    throw new UnsupportedOperationException("delete_TOFContainer: not in the engine stand-in");
  }
  public static long[] VoiceRecognizerState_getEndpoints(long self, VoiceRecognizerState jself) {
    throw new UnsupportedOperationException("VoiceRecognizerState_getEndpoints: not in the engine stand-in");
  }
  public static int VoiceRecognizerState_getMaxEnrollments(long self, VoiceRecognizerState jself) {
    throw new UnsupportedOperationException("VoiceRecognizerState_getMaxEnrollments: not in the engine stand-in");
  }
  public static String VoiceRecognizerState_getNoiseStatusString__SWIG_1(int a0) {
    throw new UnsupportedOperationException("VoiceRecognizerState_getNoiseStatusString__SWIG_1: not in the engine stand-in");
  }
  public static int VoiceRecognizerState_getQualityCheckLevel(long self, VoiceRecognizerState jself) {
    throw new UnsupportedOperationException("VoiceRecognizerState_getQualityCheckLevel: not in the engine stand-in");
  }
  public static boolean VoiceRecognizerState_isDone(long self, VoiceRecognizerState jself) {
    throw new UnsupportedOperationException("VoiceRecognizerState_isDone: not in the engine stand-in");
  }
  public static void VoiceRecognizerState_setQualityCheckLevel(long self, VoiceRecognizerState jself, int a0) {
    throw new UnsupportedOperationException("VoiceRecognizerState_setQualityCheckLevel: not in the engine stand-in");
  }
  public static int combinationMethodFromString(String a0) {
    throw new UnsupportedOperationException("combinationMethodFromString: not in the engine stand-in");
  }
  public static String combinationMethodToString(int a0) {
    throw new UnsupportedOperationException("combinationMethodToString: not in the engine stand-in");
  }
  public static long getAllCombinationMethods() {
    throw new UnsupportedOperationException("getAllCombinationMethods: not in the engine stand-in");
  }
  public static long getAllImageTypes() {
    throw new UnsupportedOperationException("getAllImageTypes: not in the engine stand-in");
  }
  public static long getAllLivenessResults() {
    throw new UnsupportedOperationException("getAllLivenessResults: not in the engine stand-in");
  }
  public static long getAllLivenessTypes() {
    throw new UnsupportedOperationException("getAllLivenessTypes: not in the engine stand-in");
  }
  public static long getAllLoadCompatibilities() {
    throw new UnsupportedOperationException("getAllLoadCompatibilities: not in the engine stand-in");
  }
  public static long getAllModes() {
    throw new UnsupportedOperationException("getAllModes: not in the engine stand-in");
  }
  public static int[] getAllSecurityLevels() {
    throw new UnsupportedOperationException("getAllSecurityLevels: not in the engine stand-in");
  }
  public static String[] getFilteredDirListing__SWIG_0(String a0, String a1, String a2) {
    throw new UnsupportedOperationException("getFilteredDirListing__SWIG_0: not in the engine stand-in");
  }
  public static String[] getFilteredDirListing__SWIG_1(String a0, String a1, String a2, String a3) {
    throw new UnsupportedOperationException("getFilteredDirListing__SWIG_1: not in the engine stand-in");
  }
  public static long getSmmaExpiration() {
    throw new UnsupportedOperationException("getSmmaExpiration: not in the engine stand-in");
  }
  public static int imageTypeFromString(String a0) {
    throw new UnsupportedOperationException("imageTypeFromString: not in the engine stand-in");
  }
  public static String imageTypeToString(int a0) {
    throw new UnsupportedOperationException("imageTypeToString: not in the engine stand-in");
  }
  public static boolean isSmmaExpired() {
    throw new UnsupportedOperationException("isSmmaExpired: not in the engine stand-in");
  }
  public static int livenessResultFromString(String a0) {
    throw new UnsupportedOperationException("livenessResultFromString: not in the engine stand-in");
  }
  public static String livenessResultToString(int a0) {
    throw new UnsupportedOperationException("livenessResultToString: not in the engine stand-in");
  }
  public static int livenessTypeFromString(String a0) {
    throw new UnsupportedOperationException("livenessTypeFromString: not in the engine stand-in");
  }
  public static String livenessTypeToString(int a0) {
    throw new UnsupportedOperationException("livenessTypeToString: not in the engine stand-in");
  }
  public static int loadCompatibilityFromString(String a0) {
    throw new UnsupportedOperationException("loadCompatibilityFromString: not in the engine stand-in");
  }
  public static String loadCompatibilityToString(int a0) {
    throw new UnsupportedOperationException("loadCompatibilityToString: not in the engine stand-in");
  }
  public static long makeCameraSequence__SWIG_0(int a0, int a1) {
    throw new UnsupportedOperationException("makeCameraSequence__SWIG_0: not in the engine stand-in");
  }
  public static long makeCameraSequence__SWIG_1(int a0) {
    throw new UnsupportedOperationException("makeCameraSequence__SWIG_1: not in the engine stand-in");
  }
  public static long makeCameraSequence__SWIG_2() {
    throw new UnsupportedOperationException("makeCameraSequence__SWIG_2: not in the engine stand-in");
  }
  public static long makeImageContainer__SWIG_0(long a0, byte[] a1, long a2, ImageDescriptor a3, long a4) {
    throw new UnsupportedOperationException("makeImageContainer__SWIG_0: not in the engine stand-in");
  }
  public static long makeReferenceAudioContainer(long a0, byte[] a1, long a2, AudioDescriptor a3) {
    throw new UnsupportedOperationException("makeReferenceAudioContainer: not in the engine stand-in");
  }
  public static long readAudio__SWIG_0(String a0, int a1, boolean a2, long a3) {
    throw new UnsupportedOperationException("readAudio__SWIG_0: not in the engine stand-in");
  }
  public static long readAudio__SWIG_1(String a0, int a1, boolean a2) {
    throw new UnsupportedOperationException("readAudio__SWIG_1: not in the engine stand-in");
  }
  public static long readAudio__SWIG_2(String a0, int a1) {
    throw new UnsupportedOperationException("readAudio__SWIG_2: not in the engine stand-in");
  }
  public static long readAudio__SWIG_3(String a0) {
    throw new UnsupportedOperationException("readAudio__SWIG_3: not in the engine stand-in");
  }
  public static long readAudio__SWIG_4(String[] a0, int a1, int a2) {
    throw new UnsupportedOperationException("readAudio__SWIG_4: not in the engine stand-in");
  }
  public static long readAudio__SWIG_5(String[] a0, int a1) {
    throw new UnsupportedOperationException("readAudio__SWIG_5: not in the engine stand-in");
  }
  public static long readAudio__SWIG_6(String[] a0) {
    throw new UnsupportedOperationException("readAudio__SWIG_6: not in the engine stand-in");
  }
  public static long readImageSequence__SWIG_0(String a0) {
    throw new UnsupportedOperationException("readImageSequence__SWIG_0: not in the engine stand-in");
  }
  public static long readImageSequence__SWIG_1(String[] a0) {
    throw new UnsupportedOperationException("readImageSequence__SWIG_1: not in the engine stand-in");
  }
  public static long readImageSequence__SWIG_2(String a0, String a1, String a2) {
    throw new UnsupportedOperationException("readImageSequence__SWIG_2: not in the engine stand-in");
  }
  public static long readImageSequence__SWIG_3(String a0, String a1, String a2, String a3) {
    throw new UnsupportedOperationException("readImageSequence__SWIG_3: not in the engine stand-in");
  }
  public static long readImage__SWIG_0(String a0, boolean a1, long a2) {
    throw new UnsupportedOperationException("readImage__SWIG_0: not in the engine stand-in");
  }
  public static long readImage__SWIG_1(String a0, boolean a1) {
    throw new UnsupportedOperationException("readImage__SWIG_1: not in the engine stand-in");
  }
  public static long readImage__SWIG_2(String a0) {
    throw new UnsupportedOperationException("readImage__SWIG_2: not in the engine stand-in");
  }
  public static long readImage__SWIG_3(byte[] a0, String a1, long a2, long a3) {
    throw new UnsupportedOperationException("readImage__SWIG_3: not in the engine stand-in");
  }
  public static long readImage__SWIG_4(byte[] a0, String a1, long a2) {
    throw new UnsupportedOperationException("readImage__SWIG_4: not in the engine stand-in");
  }
  public static byte[] saveBitmap(long a0, ImageContainer a1) {
    throw new UnsupportedOperationException("saveBitmap: not in the engine stand-in");
  }
  public static int securityLevelFromString(String a0) {
    throw new UnsupportedOperationException("securityLevelFromString: not in the engine stand-in");
  }
  public static String securityLevelToString(int a0) {
    throw new UnsupportedOperationException("securityLevelToString: not in the engine stand-in");
  }
}
