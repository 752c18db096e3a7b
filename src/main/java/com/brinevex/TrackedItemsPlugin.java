/*
 * Builds the plugin's components when the server enables it and shuts them down on disable.
 * onEnable detects the server platform, loads and checks the configuration, loads stored data,
 * then creates the GUI and tracking managers, which share one config, data store and item-key
 * helper. It then registers the command and listeners and starts the scan and refresh tasks.
 * onDisable stops the scan, stops GUI refresh, closes menus and finally saves data. The getters
 * hand these components to other code and return null before onEnable has run.
 */
package com.brinevex;

import com.brinevex.command.TrackedItemsCommand;
import com.brinevex.config.PluginConfig;
import com.brinevex.data.DataManager;
import com.brinevex.gui.GuiListener;
import com.brinevex.gui.GuiManager;
import com.brinevex.platform.ServerPlatform;
import com.brinevex.platform.ServerTasks;
import com.brinevex.tracking.TrackingListener;
import com.brinevex.tracking.TrackingManager;
import com.brinevex.util.ItemKeys;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point.
 *
 * <p>All components are built here and wired together.</p>
 */
public final class TrackedItemsPlugin extends JavaPlugin {

    private ServerPlatform platform;
    private ServerTasks tasks;
    private PluginConfig pluginConfig;
    private DataManager dataManager;
    private ItemKeys itemKeys;
    private GuiManager guiManager;
    private TrackingManager trackingManager;

    @Override
    public void onEnable() {
        // The platform is detected first because both the task scheduler and the item keys are
        // obtained from it.
        platform = ServerPlatform.detect();
        tasks = platform.tasks(this);

        // The configuration must load before any command or tracking work starts.
        pluginConfig = new PluginConfig(this);
        // Throwing here aborts onEnable and leaves the later fields null, which is why onDisable
        // null-checks every manager.
        if (!pluginConfig.reload()) {
            throw new IllegalStateException("Could not load the TrackedItems configuration.");
        }
        itemKeys = platform.itemKeys(this);

        dataManager = new DataManager(this);
        // Data is loaded before the managers are built so they are constructed around an already
        // loaded store.
        dataManager.load();

        guiManager = new GuiManager(this, pluginConfig, dataManager, itemKeys);
        trackingManager = new TrackingManager(this, pluginConfig, dataManager, itemKeys);

        TrackedItemsCommand command = new TrackedItemsCommand(
            this,
            pluginConfig,
            dataManager,
            guiManager,
            trackingManager,
            itemKeys
        );
        PluginCommand mainCommand = getCommand("trackeditems");
        // A missing command entry is only logged; listeners and repeating tasks are still set up,
        // so tracking keeps working without the command.
        if (mainCommand != null) {
            mainCommand.setExecutor(command);
            mainCommand.setTabCompleter(command);
        } else {
            getLogger().severe("Command 'trackeditems' is missing from plugin.yml!");
        }

        getServer().getPluginManager().registerEvents(
            new GuiListener(pluginConfig, guiManager),
            this
        );
        getServer().getPluginManager().registerEvents(
            new TrackingListener(trackingManager, itemKeys),
            this
        );
        // Platform-specific listeners are registered in addition to the two shared ones above.
        platform.registerEvents(this);

        trackingManager.startScanTask();
        guiManager.startRefreshTask();

        // The log names the concrete ServerTasks class that the detected platform chose.
        getLogger().info("TrackedItems v" + getDescription().getVersion()
            + " enabled on " + getServer().getName()
            + " using " + tasks.getClass().getSimpleName() + ".");
    }

    @Override
    public void onDisable() {
        // Stop scanning first.
        if (trackingManager != null) {
            trackingManager.stopScanTask();
        }
        // The try/finally guarantees save runs even if stopping the refresh task or closing menus
        // throws.
        try {
            if (guiManager != null) {
                guiManager.stopRefreshTask();
                guiManager.closeOpenMenus();
            }
        } finally {
            // Always persist data, even if closing the menus failed.
            if (dataManager != null) {
                dataManager.save();
            }
        }
        getLogger().info("TrackedItems disabled.");
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public ServerTasks getTasks() {
        return tasks;
    }

    public ServerPlatform getPlatform() {
        return platform;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ItemKeys getItemKeys() {
        return itemKeys;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public TrackingManager getTrackingManager() {
        return trackingManager;
    }
}
