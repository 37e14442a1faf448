package com.telmenia.bridge;

/**
 * The game's receiver of messages and events, handed in with JavaToGame.setJavaToGame.
 */
public interface IJavaToGame {
    void sendToGame(String msg);
}
