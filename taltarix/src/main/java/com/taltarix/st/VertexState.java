package com.taltarix.st;

final class VertexState {
  double dispX;
  double dispY;
  double dispZ;
  double originX;
  double originY;
  double originZ;
  double temperature;
  double halfSpan;

  DiscVector force;
  DiscVector position;
  DiscVector scale;
  DiscVector velocity;

  Vector2 style;

  VertexState() {
    this(0.0, 0.0, 0.0);
  }

  VertexState(double x, double y, double z) {
    originX = x;
    originY = y;
    originZ = z;
    dispX = 0.0;
    dispY = 0.0;
    dispZ = 0.0;
    temperature = 0.0;

    // DiscVector(double) sets only x. Force and position start at the origin, velocity and scale at
    // (1, 0).
    force = new DiscVector(0.0);
    position = new DiscVector(0.0);
    velocity = new DiscVector(1.0);
    scale = new DiscVector(1.0);
    style = new Vector2();
  }
}
