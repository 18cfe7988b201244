Victory! Every level is cleared and the base is safe.
