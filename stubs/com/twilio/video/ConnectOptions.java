// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/** What a room is joined with: the access token, the room's name and the local tracks. */
public class ConnectOptions {
  final String accessToken;
  final String roomName;
  final List<LocalAudioTrack> audioTracks;
  final List<LocalVideoTrack> videoTracks;
  final boolean automaticSubscription;

  private ConnectOptions(Builder builder) {
    accessToken = builder.accessToken;
    roomName = builder.roomName;
    audioTracks = builder.audioTracks;
    videoTracks = builder.videoTracks;
    automaticSubscription = builder.automaticSubscription;
  }

  public static class Builder {
    private final String accessToken;
    private String roomName = "";
    private List<LocalAudioTrack> audioTracks = new ArrayList<>();
    private List<LocalVideoTrack> videoTracks = new ArrayList<>();
    private boolean automaticSubscription = true;

    public Builder(String accessToken) {
      this.accessToken = accessToken;
    }

    public Builder roomName(String roomName) {
      this.roomName = roomName;
      return this;
    }

    public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
      this.audioTracks = new ArrayList<>(audioTracks);
      return this;
    }

    public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
      this.videoTracks = new ArrayList<>(videoTracks);
      return this;
    }

    /** Codecs and encoding only shape media, which nothing sends here. */
    public Builder preferAudioCodecs(List<AudioCodec> codecs) {
      return this;
    }

    /**
     * These preferred video codecs are dropped, as are the audio codecs, unlike Twilio's builder,
     * which keeps them for the connection.
     */
    public Builder preferVideoCodecs(List<VideoCodec> codecs) {
      return this;
    }

    public Builder encodingParameters(EncodingParameters encodingParameters) {
      return this;
    }

    public Builder enableAutomaticSubscription(boolean enable) {
      this.automaticSubscription = enable;
      return this;
    }

    public ConnectOptions build() {
      return new ConnectOptions(this);
    }
  }
}
