Level 2 cleared. The next level is unlocked.
