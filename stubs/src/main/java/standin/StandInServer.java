/*
 * Stand-in server for Paper, which no registry reachable here serves: it loads plug-in jars from
 * plugins/, runs a tick loop for the Bukkit and Folia schedulers, fires events where a server
 * fires them, and reads console lines that also play the players' part (see console). It prints
 * every log line, message, sound, broadcast and click outcome. Tests start it from code.
 * Left out: worlds, entities beyond players and ground items, networking and persistence of
 * players; players are kept only while it runs.
 */
package standin;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, PluginManager, BukkitScheduler,
    GlobalRegionScheduler {
  private final File pluginsFolder;
  private final List<String> output = new ArrayList<>();
  private final List<JavaPlugin> plugins = new ArrayList<>();
  private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
  private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
  private final List<Registration> handlers = new ArrayList<>();
  private final List<Task> tasks = new ArrayList<>();
  private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
  private final Map<String, World> worlds = new LinkedHashMap<>();
  private final StandInConsole console = new StandInConsole(this);
  final List<GroundItem> ground = new ArrayList<>();
  private long currentTick;
  private boolean stopped;

  /** One @EventHandler method of a registered listener. */
  private record Registration(Plugin plugin, Listener listener, Method method, EventHandler settings) {}

  /** A scheduled task; a period of 0 or less runs it once. */
  private final class Task implements BukkitTask, ScheduledTask {
    private final Plugin plugin;
    private final long period;
    private Runnable action;
    private long due;
    private boolean cancelled;

    Task(Plugin plugin, long delay, long period) {
      this.plugin = plugin;
      this.period = period;
      this.due = currentTick + Math.max(1, delay);
    }

    @Override
    public void cancel() {
      cancelled = true;
    }
  }

  public StandInServer(File root) {
    pluginsFolder = new File(root, "plugins");
    Bukkit.setServer(this);
  }

  public static void main(String[] args) throws IOException {
    StandInServer server = new StandInServer(new File("."));
    server.loadPlugins();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while (!server.stopped && (line = in.readLine()) != null) {
      // Only leading space goes: a trailing one asks complete for the next argument.
      if (!line.isBlank()) {
        server.console(line.stripLeading());
      }
    }
    if (!server.stopped) {
      server.stop();
    }
  }

  // ---- output ----

  static String plain(Component component) {
    return PlainTextComponentSerializer.plainText().serialize(component);
  }

  /** BungeeCord chat for a sender, handed on as legacy text, which keeps its colours. */
  static CommandSender.Spigot legacySpigot(CommandSender sender) {
    return new CommandSender.Spigot() {
      @Override
      public void sendMessage(BaseComponent component) {
        sender.sendMessage(component.toLegacyText());
      }
    };
  }

  void print(String line) {
    output.add(line);
    System.out.println(line);
  }

  /** Every line printed so far. */
  public List<String> output() {
    return output;
  }

  // ---- plug-ins ----

  /** Loads and enables every jar in plugins/. */
  public void loadPlugins() throws IOException {
    File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
    if (jars == null) {
      return;
    }
    Arrays.sort(jars);
    for (File jar : jars) {
      load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
    }
  }

  /** Loads the plug-in whose plugin.yml the loader holds, and enables it; null when it fails. */
  public JavaPlugin load(ClassLoader loader) throws IOException {
    PluginDescriptionFile description;
    try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
      if (in == null) {
        throw new IOException("No plugin.yml");
      }
      description = new PluginDescriptionFile(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    String name = description.getName();
    print("[INFO] Loading " + name + " v" + description.getVersion());
    JavaPlugin plugin;
    try {
      plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
          .getConstructor().newInstance();
    } catch (ReflectiveOperationException | RuntimeException exception) {
      print("[SEVERE] Could not load " + name + ": " + exception);
      return null;
    }
    Logger logger = Logger.getAnonymousLogger();
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      @Override
      public void publish(LogRecord record) {
        print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
            + (record.getThrown() == null ? "" : ": " + record.getThrown()));
      }

      @Override
      public void flush() {}

      @Override
      public void close() {}
    });
    plugin.init(this, description, new File(pluginsFolder, name), logger);
    description.getCommands().forEach((command, settings) -> {
      PluginCommand registered = new PluginCommand(plugin);
      registered.setUsage(settings.get("usage") == null ? null : settings.get("usage").toString());
      commands.put(command.toLowerCase(Locale.ROOT), registered);
      if (settings.get("aliases") instanceof List<?> aliases) {
        aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(Locale.ROOT), registered));
      }
    });
    permissionDefaults.putAll(description.getPermissionDefaults());
    plugins.add(plugin);
    print("[INFO] Enabling " + name + " v" + description.getVersion());
    try {
      plugin.setEnabled(true);
    } catch (Throwable error) {
      print("[SEVERE] Error occurred while enabling " + name + ": " + error);
      disable(plugin);
    }
    return plugin;
  }

  /** Runs onDisable, then drops the plug-in's tasks and listeners. */
  private void disable(JavaPlugin plugin) {
    if (plugin.isEnabled()) {
      print("[INFO] Disabling " + plugin.getName());
      try {
        plugin.setEnabled(false);
      } catch (Throwable error) {
        print("[SEVERE] Error occurred while disabling " + plugin.getName() + ": " + error);
      }
    }
    tasks.removeIf(task -> task.plugin == plugin);
    handlers.removeIf(registration -> registration.plugin() == plugin);
  }

  /** Disables every plug-in; nothing runs after this. */
  public void stop() {
    print("[INFO] Stopping the server");
    plugins.forEach(this::disable);
    players.values().forEach(player -> player.online = false);
    stopped = true;
  }

  /** Ops have every permission; others those whose plugin.yml default is true or "not op". */
  boolean permitted(boolean op, String permission) {
    String value = permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT);
    return switch (value) {
      case "true" -> true;
      case "false" -> false;
      case "not op", "!op", "notop" -> !op;
      default -> op;
    };
  }

  // ---- tick loop and schedulers ----

  /** Runs the due tasks of each tick in the order they were scheduled. */
  public void tick(int count) {
    for (int i = 0; i < count && !stopped; i++) {
      currentTick++;
      tasks.removeIf(task -> task.cancelled);
      for (Task task : List.copyOf(tasks)) {
        // A task that an earlier one cancelled in this tick no longer runs.
        if (task.cancelled || task.due > currentTick) {
          continue;
        }
        if (task.period > 0) {
          task.due += task.period;
        } else {
          tasks.remove(task);
        }
        try {
          task.action.run();
        } catch (RuntimeException exception) {
          print("[WARNING] Task of " + task.plugin.getName() + " generated an exception: " + exception);
        }
      }
    }
  }

  private Task schedule(Plugin plugin, Runnable action, long delay, long period) {
    Task task = new Task(plugin, delay, period);
    task.action = action;
    tasks.add(task);
    return task;
  }

  @Override
  public BukkitTask runTask(Plugin plugin, Runnable task) {
    return schedule(plugin, task, 1, 0);
  }

  @Override
  public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
    return schedule(plugin, task, delay, Math.max(1, period));
  }

  @Override
  public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
    Task scheduled = schedule(plugin, null, 1, 0);
    scheduled.action = () -> task.accept(scheduled);
    return scheduled;
  }

  @Override
  public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task,
      long initialDelayTicks, long periodTicks) {
    Task scheduled = schedule(plugin, null, initialDelayTicks, Math.max(1, periodTicks));
    scheduled.action = () -> task.accept(scheduled);
    return scheduled;
  }

  /** The entity scheduler of a player: the same tick loop, retired once the player has left. */
  boolean executeFor(StandInPlayer player, Plugin plugin, Runnable run, Runnable retired, long delay) {
    if (!player.isOnline()) {
      return false;
    }
    schedule(plugin, () -> (player.isOnline() ? run : retired).run(), delay, 0);
    return true;
  }

  // ---- events and commands ----

  @Override
  public void registerEvents(Listener listener, Plugin plugin) {
    for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass()) {
      for (Method method : type.getDeclaredMethods()) {
        EventHandler settings = method.getAnnotation(EventHandler.class);
        if (settings != null && method.getParameterCount() == 1
            && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
          method.setAccessible(true);
          handlers.add(new Registration(plugin, listener, method, settings));
        }
      }
    }
    handlers.sort(Comparator.comparing(registration -> registration.settings().priority()));
  }

  @Override
  public void callEvent(Event event) {
    for (Registration handler : List.copyOf(handlers)) {
      if (!handler.method().getParameterTypes()[0].isInstance(event)
          || handler.settings().ignoreCancelled() && event instanceof Cancellable cancellable
              && cancellable.isCancelled()) {
        continue;
      }
      try {
        handler.method().invoke(handler.listener(), event);
      } catch (InvocationTargetException exception) {
        print("[SEVERE] Could not pass event " + event.getEventName() + " to "
            + handler.plugin().getName() + ": " + exception.getCause());
      } catch (IllegalAccessException exception) {
        throw new IllegalStateException(exception);
      }
    }
  }

  /** Runs a command line, with or without its slash, as the sender typed it. */
  public void dispatch(CommandSender sender, String line) {
    String[] words = line.replaceFirst("^/", "").trim().split(" +");
    PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
    if (command == null || command.getExecutor() == null || !command.getPlugin().isEnabled()) {
      sender.sendMessage("Unknown command. Type \"/help\" for help.");
      return;
    }
    try {
      if (!command.getExecutor().onCommand(sender, command, words[0],
          Arrays.copyOfRange(words, 1, words.length))) {
        sender.sendMessage(command.getUsage().replace("<command>", words[0]));
      }
    } catch (RuntimeException exception) {
      sender.sendMessage("An internal error occurred while attempting to perform this command");
      print("[SEVERE] Exception in command '" + line + "': " + exception);
    }
  }

  /** The completions for a partly typed line; a trailing space starts an empty argument. */
  public List<String> complete(CommandSender sender, String line) {
    String[] words = line.replaceFirst("^/", "").split(" ", -1);
    PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
    if (command == null || command.getTabCompleter() == null || words.length < 2) {
      return List.of();
    }
    List<String> options = command.getTabCompleter().onTabComplete(sender, command, words[0],
        Arrays.copyOfRange(words, 1, words.length));
    return options == null ? List.of() : options;
  }

  // ---- players, worlds and the ground ----

  /** A ground item: a stack thrown or dropped on death, until someone picks it up. */
  record GroundItem(UUID getUniqueId, World getWorld, org.bukkit.inventory.ItemStack stack)
      implements org.bukkit.entity.Item {
    @Override
    public org.bukkit.inventory.ItemStack getItemStack() {
      return stack.clone();
    }

    @Override
    public Location getLocation() {
      return new Location(getWorld, 0, 64, 0);
    }

    @Override
    public io.papermc.paper.threadedregions.scheduler.EntityScheduler getScheduler() {
      throw new UnsupportedOperationException("Nothing schedules on ground items here");
    }
  }

  public World world(String name) {
    return worlds.computeIfAbsent(name, key -> () -> key);
  }

  /** Brings a player online, the same one again when the name is known. */
  public StandInPlayer join(String name, String world, UUID uuid) {
    StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
    if (player == null || !player.getUniqueId().equals(uuid)) {
      player = new StandInPlayer(this, name, uuid, world(world));
      players.put(name.toLowerCase(Locale.ROOT), player);
    }
    player.world = world(world);
    player.online = true;
    print(name + " joined the game");
    return player;
  }

  /** An online player by name, or null. */
  public StandInPlayer player(String name) {
    StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
    return player != null && player.isOnline() ? player : null;
  }

  public void quit(StandInPlayer player) {
    player.closeInventory();
    player.online = false;
    print(player.getName() + " left the game");
  }

  public void setOp(StandInPlayer player, boolean op) {
    player.op = op;
  }

  // ---- Server ----

  @Override
  public String getName() {
    return "Paper (stand-in)";
  }

  @Override
  public PluginManager getPluginManager() {
    return this;
  }

  @Override
  public BukkitScheduler getScheduler() {
    return this;
  }

  @Override
  public GlobalRegionScheduler getGlobalRegionScheduler() {
    return this;
  }

  /** One thread runs everything here, so it owns every region. */
  @Override
  public boolean isOwnedByCurrentRegion(Entity entity) {
    return true;
  }

  @Override
  public List<StandInPlayer> getOnlinePlayers() {
    return players.values().stream().filter(StandInPlayer::isOnline).toList();
  }

  @Override
  public ConsoleCommandSender getConsoleSender() {
    return console;
  }

  /** Every online player gets the message; it is printed once, as "[broadcast] text". */
  @Override
  public int broadcast(Component message) {
    List<StandInPlayer> online = getOnlinePlayers();
    online.forEach(player -> player.receive(message, false));
    print("[broadcast] " + plain(message));
    return online.size();
  }

  @Override
  public PluginCommand getPluginCommand(String name) {
    return commands.get(name.toLowerCase(Locale.ROOT));
  }

  @Override
  public Inventory createInventory(InventoryHolder holder, int size, String title) {
    return new StandInInventory(holder, size, title);
  }

  // ---- console ----

  public boolean isStopped() {
    return stopped;
  }

  /** Runs one console line (see StandInConsole), then lets one tick pass. */
  public void console(String line) {
    print("> " + line);
    if (console.run(line) && !stopped) {
      tick(1);
    }
  }
}
