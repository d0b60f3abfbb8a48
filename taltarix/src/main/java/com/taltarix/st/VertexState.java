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

  Vector22 force;
  Vector22 position;
  Vector22 scale;
  Vector22 velocity;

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

    // Vector22(double) sets only x. Force and position start at the origin, velocity and scale at
    // (1, 0).
    force = new Vector22(0.0);
    position = new Vector22(0.0);
    velocity = new Vector22(1.0);
    scale = new Vector22(1.0);
    style = new Vector2();
  }
}
