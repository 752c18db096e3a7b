/*
 * Starts the stand-in server in a temporary folder with the plug-in from the test classpath, as
 * the server enables it from its jar, and offers the console lines and a few reads that the tests
 * share. Each test gets a fresh server; stop runs onDisable.
 */
package com.brinevex;

import com.brinevex.data.TrackedItem;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

public abstract class ServerTestBase {

    @TempDir
    protected Path folder;
    protected StandInServer server;
    protected TrackedItemsPlugin plugin;

    @BeforeEach
    void startServer() throws IOException {
        start();
    }

    @AfterEach
    void stopServer() {
        if (!server.isStopped()) {
            server.stop();
        }
    }

    /** Starts a server on the same folder, as after a restart. */
    protected void start() throws IOException {
        server = new StandInServer(folder.toFile());
        plugin = (TrackedItemsPlugin) server.load(getClass().getClassLoader());
    }

    /** Runs console lines; one tick passes after each. */
    protected void run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
    }

    protected StandInPlayer join(String name) {
        run("join " + name);
        return server.player(name);
    }

    protected StandInPlayer admin(String name) {
        run("join " + name, "op " + name);
        return server.player(name);
    }

    protected static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    /** Gives the admin one item of the material in a free hotbar slot, holds it and marks it. */
    protected ItemStack numbered(StandInPlayer admin, String material) {
        int slot = admin.getInventory().firstEmpty();
        run("give " + admin.getName() + " " + material, "hold " + admin.getName() + " " + slot,
            "as " + admin.getName() + " trackeditems mark", "tick 1");
        return admin.getInventory().getItem(slot);
    }

    /** A marked item made in code, to be put where no slot change announces it. */
    protected ItemStack template(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        plugin.getItemKeys().markTemplate(meta);
        item.setItemMeta(meta);
        return item;
    }

    protected static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** The plain text of the last message the player got. */
    protected static String lastMessage(StandInPlayer player) {
        List<Component> messages = player.messages();
        return messages.isEmpty() ? "" : plain(messages.getLast());
    }

    /** The plain display name of a stack, or "" without one. */
    protected static String name(ItemStack item) {
        ItemMeta meta = item == null ? null : item.getItemMeta();
        return meta != null && meta.hasDisplayName() ? plain(meta.displayName()) : "";
    }

    protected Integer id(ItemStack item) {
        return plugin.getItemKeys().getId(item);
    }

    protected TrackedItem record(int id) {
        return plugin.getDataManager().get(id);
    }
}
