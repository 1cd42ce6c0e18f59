package com.telvodex.windrose.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.telvodex.windrose.Main;
import com.telvodex.windrose.stubs.HostStandIn;

/**
 * Starts the game in a portrait desktop window, with the stand-in for the host services.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        new Lwjgl3Application(new Main(new HostStandIn()), configuration());
    }

    public static Lwjgl3ApplicationConfiguration configuration() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Windrose");
        config.setWindowedMode(540, 960);
        config.setForegroundFPS(60);
        return config;
    }
}
