Level 1. The first wave is coming down the road. Build a generator, then gun towers beside the road.
