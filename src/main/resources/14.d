Enemies that reach the end of the road damage your base. Keep its health above zero.
