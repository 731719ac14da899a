// Stand-in for the server API's JavaPlugin: a plug-in with a data folder, its jar's resources and a logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

public abstract class JavaPlugin {
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());
    private File dataFolder;

    public abstract void onEnable();

    /** Host side: hands the plug-in its data folder and enables it, as the server does at start. */
    public final void enable(File dataFolder) {
        this.dataFolder = dataFolder;
        onEnable();
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Copies a resource of the plug-in into its data folder, keeping a file already there unless replace is set. */
    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        // Bukkit makes missing parent folders and warns on a kept file; this stub does neither.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("The plug-in has no resource " + name);
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
