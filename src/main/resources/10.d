Level 3 cleared. The last level is unlocked.
