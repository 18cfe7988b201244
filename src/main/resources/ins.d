Enemies walk along the road to your base. Stop them with towers.

Move the cursor with 2, 4, 6, 8 or the arrows, or tap the map. Press 5 on a free spot to build: left and right choose the tower, 5 builds it.

Towers cost money, and every weapon uses energy: build generators to supply it. Press 5 on a tower to upgrade or sell it. Key 0 shows your energy.

Kills earn money and score. Between waves the shop sells tech, which unlocks new towers, and base repairs.

Ground towers hit only walking enemies and air towers only flying ones; the others hit both.

Clearing a level unlocks the next. The game is saved at every wave: choose continue in the main menu to go on.

The right soft key pauses the game.