// Stand-in for the server API's World: a world that locations lie in; the code calls none of its members.
package org.bukkit;

public class World {
}
