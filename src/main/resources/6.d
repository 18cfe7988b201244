Level 1 cleared. The next level is unlocked.
