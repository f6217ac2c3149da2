// Stand-in for the server program, which no registry here serves: a console that starts the
// plug-in that plugin.yml names on the server stand-in, with two worlds and players typed in.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads lines from standard input: "join NAME [WORLD]", "quit NAME", "chat NAME TEXT" (a TEXT that
 * starts with "/" is the player's command), "tick N" (20 ticks are one second), "stop"; any other
 * line is a console command such as "reset Steve 3".
 */
public class ConsoleHost {

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.createWorld("world", World.Environment.NORMAL);
        server.createWorld("world_nether", World.Environment.NETHER);
        JavaPlugin plugin = server.loadPlugin();
        plugin.onEnable();

        CommandSender console = System.out::println;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "":
                        break;
                    case "join":
                        World world = server.getWorld(words.length > 2 ? words[2] : "world");
                        if (world == null)
                            System.out.println("No world " + words[2]);
                        else
                            server.join(words[1], world.getSpawnLocation());
                        break;
                    case "quit":
                        server.quit(online(server, words[1]));
                        break;
                    case "chat":
                        server.chat(online(server, words[1]), words[2]);
                        break;
                    case "tick":
                        for (int i = Integer.parseInt(words[1]); i > 0; i--)
                            server.tick();
                        break;
                    default:
                        server.dispatchCommand(console, line);
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("Cannot run '" + line + "': " + e.getMessage()
                    + "; lines are join NAME [WORLD], quit NAME, chat NAME TEXT, tick N, stop"
                    + " or a console command");
            }
        }
        server.disablePlugin(plugin);
    }

    private static Player online(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null)
            throw new IllegalArgumentException(name + " is not online");
        return player;
    }
}
